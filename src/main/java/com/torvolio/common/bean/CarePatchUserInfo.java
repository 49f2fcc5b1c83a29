package com.torvolio.common.bean;

/**
 * Who is measured: name, age in years, gender (1 male, 2 female).
 */
public class CarePatchUserInfo {
    private final String name;
    private final int age;
    private final int gender;

    public CarePatchUserInfo(String name, int age, int gender) {
        this.name = name;
        this.age = age;
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }
}
