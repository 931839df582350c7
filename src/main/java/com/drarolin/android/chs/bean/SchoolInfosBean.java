/*
 * Response listing schools, each with its code, name, nature and creation time.
 */
package com.drarolin.android.chs.bean;

import java.util.List;

public class SchoolInfosBean {
	
	public String code;
	public Res res;
	
	public class Res{
		public String msg;
		public List<School> data;
	}
	
	public class School{
		public String id;
		// '学校编号', 
		public String schoolCode;
		// '学校名称', 
		public String schoolName; 
		// '学校性质',
		public String schoolNature;
		// '创建时间', 
		public String createTime;
	}
}
