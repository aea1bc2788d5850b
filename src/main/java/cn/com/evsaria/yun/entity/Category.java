/*
 * Four public mutable fields filled by one constructor; img is stored as drawableResId and name as
 * categoryName.
 */
package cn.com.evsaria.yun.entity;

public class Category {
	public Category(String categoryCode,int img,String name,String id){
		this.categoryCode = categoryCode;
		this.drawableResId = img;
		this.categoryName = name;
		this.categoryId = id;
	}
	public String categoryCode;
	public int drawableResId;
	public String categoryName;
	public String categoryId;
}
