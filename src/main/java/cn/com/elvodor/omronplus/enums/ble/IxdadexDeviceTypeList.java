/*
 * A package-private list that starts out holding BP and then ECG.
 */
package cn.com.elvodor.omronplus.enums.ble;

import java.util.ArrayList;

class IxdadexDeviceTypeList extends ArrayList<IxdadexDeviceType> {

    IxdadexDeviceTypeList(){
        add(IxdadexDeviceType.BP);
        add(IxdadexDeviceType.ECG);
    }

}
