/*
 * Record of patient details held in public fields, plus a byte buffer and an offset; callers read
 * and write the fields directly. toString prints the buffer bytes and the fields up to gender, but
 * not other or remark.
 */
package com.torvolio.ecgpatch.connector.bean;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class PatientInfo {
    /**
     * Each instance creates its own empty buffer. toString copies the full contents with
     * toByteArray, so the output grows with the buffer.
     */
    public ByteArrayOutputStream bufferArray = new ByteArrayOutputStream();
    /**
     * Starts at 0, and nothing in this class moves it, so its meaning depends on the code that
     * writes into bufferArray.
     */
    public int offset = 0;
    public int type;
    public int age;
    public int ageType;
    /**
     * String fields default to null and print as the text null in toString.
     */
    public String name;
    public String patientSource;
    public String mobile;
    public String patientNo;
    public String hospitalCode;
    public String patientClientId;
    public String medicine;
    public String birthday;
    public String doctor;
    public String record;
    public String note;
    public String bedNo;
    public String department;
    public String weight;
    public String height;
    public String other;
    /**
     * gender is an int code and is the last field toString prints.
     */
    public int gender;
    public String remark;



    @Override
    public String toString() {
        return "PatientInfo{" +
                "bufferArray=" + Arrays.toString(bufferArray.toByteArray()) +
                ", offset=" + offset +
                ", type=" + type +
                ", age=" + age +
                ", ageType=" + ageType +
                ", name='" + name + '\'' +
                ", patientSource='" + patientSource + '\'' +
                ", mobile='" + mobile + '\'' +
                ", patientNo='" + patientNo + '\'' +
                ", hospitalCode='" + hospitalCode + '\'' +
                ", patientClientId='" + patientClientId + '\'' +
                ", medicine='" + medicine + '\'' +
                ", birthday='" + birthday + '\'' +
                ", doctor='" + doctor + '\'' +
                ", record='" + record + '\'' +
                ", note='" + note + '\'' +
                ", bedNo='" + bedNo + '\'' +
                ", department='" + department + '\'' +
                ", weight='" + weight + '\'' +
                ", height='" + height + '\'' +
                ", gender=" + gender +
                '}';
    }
}
