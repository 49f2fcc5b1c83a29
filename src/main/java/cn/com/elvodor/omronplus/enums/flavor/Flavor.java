/*
 * Lists the build flavors, each mapped to the lowercase name that getFlavor returns.
 */
package cn.com.elvodor.omronplus.enums.flavor;

public enum Flavor {
    Develop("develop"),
    Staging("staging"),
    Production("production"),
    ;


    final String flavor;


    Flavor(String flavor) {
        this.flavor = flavor;
    }

    public String getFlavor(){
        return this.flavor;
    }
}
