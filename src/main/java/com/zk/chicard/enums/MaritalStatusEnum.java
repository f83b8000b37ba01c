/*
 * Translates stored marital-status bytes 0 to 2 into labels, returning "" for null or unknown
 * codes.
 */
package com.zk.chicard.enums;

public enum MaritalStatusEnum {

	UNMARRIED((byte)0, "未婚"),
	MARRIED((byte)1, "已婚"),
	DIVORCE((byte)2, "离异");
	
	private byte value;
    private String name;
    
    public static String getNameByValue(Byte value) {
    	if (value != null) {
    		for (MaritalStatusEnum e : MaritalStatusEnum.values()) {
        		// The null check above is needed because this comparison unboxes value; for
        		// example, 2 matches DIVORCE.
        		if (e.getValue() == value) {
        			return e.getName();
        		}
        	}
    	}
    	return "";
    }
    
    private MaritalStatusEnum(byte value, String name) {
		this.value = value;
		this.name = name;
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
