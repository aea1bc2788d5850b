/*
 * Test entity for MDDB: id is the key. Because MyClass has its own key, myClass is stored only as
 * myClass_id and is filled again by loadManyToOne.
 */
package cn.com.evsaria.common.test.activity.entity;

/**
 * 测试学生（MDDB表，主键id，多对一所属班级myClass）
 */
public class MyStudent {
	private int id;
	private String studentName;
	private int sex;
	private int age;
	/**
	 * Stays null after a find until loadManyToOne is called with MyClass.
	 */
	private MyClass myClass;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getStudentName() { return studentName; }
	public void setStudentName(String studentName) { this.studentName = studentName; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public int getAge() { return age; }
	public void setAge(int age) { this.age = age; }
	public MyClass getMyClass() { return myClass; }
	public void setMyClass(MyClass myClass) { this.myClass = myClass; }
}
