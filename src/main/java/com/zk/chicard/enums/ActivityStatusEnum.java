/*
 * Maps integer status codes 0 to 3 to display labels for activities.
 */
package com.zk.chicard.enums;

public enum ActivityStatusEnum {

	NOT_BEGINNING(0, "未开始"),
	IN(1, "进行中"),
	END(2, "已结束"),
	CANCEL(3, "已取消");
	
	private int value;
    private String name;
    
    /**
     * An unmatched code returns an empty string, for direct display.
     */
    public static String getName(int value) {
    	// Linear search over values(); for example, getName(2) returns the END label. e.name here
    	// is the label field, not Enum.name(), which would give END.
    	for (ActivityStatusEnum e : ActivityStatusEnum.values()) {
    		if (e.getValue() == value) {
    			return e.name;
    		}
    	}
    	return "";
    }
    
	private ActivityStatusEnum(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

}
