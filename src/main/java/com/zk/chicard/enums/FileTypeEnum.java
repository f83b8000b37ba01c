/*
 * Picks a drawable icon for a file extension: getValue(String) scans the constants in declaration
 * order and falls back to UNKNOWN's icon.
 */
package com.zk.chicard.enums;

import com.zk.chicard.R;

public enum FileTypeEnum {

	AVI(R.drawable.f_avi, "avi"),
	CSV(R.drawable.f_csv, "csv"),
	DOC(R.drawable.f_doc, "doc"),
	JPG(R.drawable.f_jpg, "jpg"),
	MP3(R.drawable.f_mp3, "mp3"),
	PDF(R.drawable.f_pdf, "pdf"),
	PNG(R.drawable.f_png, "png"),
	PPT(R.drawable.f_ppt, "ppt"),
	RAR(R.drawable.f_rar, "rar"),
	TXT(R.drawable.f_txt, "txt"),
	XLS(R.drawable.f_xls, "xls"),
	ZIP(R.drawable.f_zip, "zip"),
	UNKNOWN(R.drawable.f_unknown, ""),
	;
	
	private int value;
    private String name;
	
    public static int getValue(String name) {
    	// Starting from UNKNOWN's drawable means an extension with no match still gets an icon. So
    	// does null, because equalsIgnoreCase returns false for a null argument.
    	int value = FileTypeEnum.UNKNOWN.value;
    	for (FileTypeEnum e : FileTypeEnum.values()) {
    		// The match ignores case, so "PDF" and "pdf" both return R.drawable.f_pdf, and break
    		// keeps the first match.
    		if (e.getName().equalsIgnoreCase(name)) {
    			value = e.getValue();
    			break;
    		}
    	}
    	return value;
    }
    
	private FileTypeEnum(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
