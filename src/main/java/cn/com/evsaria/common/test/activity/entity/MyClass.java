/*
 * Test entity for MDDB: classId, an int ending in Id, becomes the auto-increment key that save
 * fills in.
 */
package cn.com.evsaria.common.test.activity.entity;

/**
 * 测试班级（MDDB表，主键classId）
 */
public class MyClass {
	private int classId;
	private String className;

	public int getClassId() { return classId; }
	public void setClassId(int classId) { this.classId = classId; }
	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
}
