/*
 * Maps stored one-byte codes 1 to 7 to ten-year age-band labels, with a reverse lookup from a code
 * to its label that tolerates null.
 */
package com.zk.chicard.enums;

public enum AgeGroupEnum {

	GROUP_1((byte)1, "0-9岁"),
	GROUP_2((byte)2, "10-19岁"),
	GROUP_3((byte)3, "20-29岁"),
	GROUP_4((byte)4, "30-39岁"),
	GROUP_5((byte)5, "40-49岁"),
	GROUP_6((byte)6, "50-59岁"),
	GROUP_7((byte)7, "60以上");
	
	private byte value;
    private String name;
    
    /**
     * The null check comes before the loop because the comparison below unboxes value. Null or an
     * unmatched code such as 8 yields "", while 3 yields GROUP_3's label.
     */
    public static String getNameByValue(Byte value) {
    	if (value != null) {
    		for (AgeGroupEnum e : AgeGroupEnum.values()) {
        		if (e.getValue() == value) {
        			return e.getName();
        		}
        	}
    	}
    	return "";
    }
    
	private AgeGroupEnum(byte value, String name) {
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
