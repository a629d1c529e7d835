package com.jalriren.app.ui.entity;

/**
 * 
 * 国家列表
 * 
 */
public class Contact {

	/**
	 * Field names keep the spelling "counry", and the accessors follow it, so renaming a field
	 * also renames the public getter and setter that callers use.
	 */
	private String counryCode;
	private String counryName;
	/**
	 * Set only through the constructor or setLetter; nothing here derives it from counryName.
	 */
	private String letter;

	/**
	 * 空参构造函数
	 */
	public Contact() {
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param counryCode
	 *            国家代码
	 * @param counryName
	 *            国家名称
	 * @param letter
	 *            国家名称全拼首字母
	 */
	public Contact(String counryCode, String counryName, String letter) {
		super();
		this.counryCode = counryCode;
		this.counryName = counryName;
		this.letter = letter;
	}

	/**
	 * 国家代码的 Getter 方法
	 * 
	 * @return 返回 counryCode
	 */
	public String getCounryCode() {
		return counryCode;
	}

	/**
	 * 国家名称的 Getter 方法
	 * 
	 * @return 返回 counryName
	 */
	public String getCounryName() {
		return counryName;
	}

	/**
	 * 国家名称全拼首字母的 Getter 方法
	 * 
	 * @return 返回 letter
	 */
	public String getLetter() {
		return letter;
	}

	/**
	 * 国家代码的 Setter 方法
	 * 
	 * @param counryCode
	 */
	public void setCounryCode(String counryCode) {
		this.counryCode = counryCode;
	}

	/**
	 * 国家名称的 Setter 方法
	 * 
	 * @param counryName
	 */
	public void setCounryName(String counryName) {
		this.counryName = counryName;
	}

	/**
	 * 国家名称全拼首字母的 setter 方法
	 * 
	 * @param letter
	 */
	public void setLetter(String letter) {
		this.letter = letter;
	}

}
