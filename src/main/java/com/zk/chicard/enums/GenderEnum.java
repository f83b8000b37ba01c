/*
 * Translates stored gender bytes 0 and 1 to labels or to constants. Both lookups check for null
 * before unboxing the Byte for comparison.
 */
package com.zk.chicard.enums;

public enum GenderEnum {

	MALE((byte)0, "男"),
	FEMALE((byte)1, "女");
	
	private byte value;
    private String name;
    
    private GenderEnum(byte value, String name) {
		this.value = value;
		this.name = name;
	}
    
    public static String getNameByValue(Byte value) {
    	if (value != null) {
    		for (GenderEnum e : GenderEnum.values()) {
        		if (e.getValue() == value) {
        			return e.getName();
        		}
        	}
    	}
    	// Null or any code other than 0 or 1 gives an empty label, so a value of 2 returns "".
    	return "";
    }
    
    public static GenderEnum getGenderEnumByValue(Byte value) {
    	if (value != null) {
    		for (GenderEnum e : GenderEnum.values()) {
        		if (e.getValue() == value) {
        			return e;
        		}
        	}
    	}
    	// Unlike getNameByValue, an unknown or null code returns null here, so callers must check
    	// the result before dereferencing it.
    	return null;
    }

	public byte getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public void setValue(byte value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}
    
}
