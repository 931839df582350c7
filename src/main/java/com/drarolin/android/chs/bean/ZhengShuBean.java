/*
 * Plain holder for one certificate entry: id, certificate number, institution number, registration
 * number and name.
 */
package com.drarolin.android.chs.bean;

public class ZhengShuBean {

	public String id;
	// '资格证书编号', 
	public String code;
    //参与机构编号
    public String jigou;
	// 登记编号
    public String dengji;

    public String name;

}
