/*
 * Test screen that builds one button per feature and routes each tap, by the button's text, to
 * MCubeInterface feedback, update-check, download and install calls or to MDDB class and student
 * storage. onCreate initializes MCubeInterface with a server base before any click can reach
 * getInstance(). The version listener records whether an update exists and whether a download
 * finished, and those two flags gate the download and install buttons, so those buttons act only
 * when pressed in the order check, download, install. appUpdate wires a dialog-driven variant of
 * the same flow, and onDestroy calls destory() on the interface.
 */
package cn.com.evsaria.common.test.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.evsaria.common.MCubeInterface;
import cn.com.evsaria.common.MDDB;
import cn.com.evsaria.common.MLog;
import cn.com.evsaria.common.R;
import cn.com.evsaria.common.appVersion.AppResp;
import cn.com.evsaria.common.appVersion.OnVersionListener;
import cn.com.evsaria.common.test.activity.entity.MyClass;
import cn.com.evsaria.common.test.activity.entity.MyStudent;

import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener{

	private LinearLayout linearlayout;
	private String httpIndex = "http://203.0.113.10:7001";
	private ProgressDialog proDialog=null;
	/**
	 * Listener registered on every click; its callbacks set the updatable and idownloadFinished
	 * flags that onClick checks before downloading or installing.
	 */
	public OnVersionListener versionListener = new OnVersionListener()
	{

		@Override
		public void onVersonInfo(boolean isUpdatable,AppResp info,int appDownloadState)
		{
			if(isUpdatable) MLog.d("可以更新");
			showToast("是否可更新："+isUpdatable);
			updatable = isUpdatable; 
		}

		@Override
		public void onDownloadFinished(String filePath, String downLength,int state)
		{
			MLog.d("下载已完成");
			showToast("下载已完成");
			idownloadFinished = true;
		}

		@Override
		public void onProgress(int progress, int totalSize, String progressDesc)
		{
			MLog.d("下载进度："+ progressDesc); 
		}
	};
	
	/**
	 * Written only by versionListener callbacks; both start false, so the download and install
	 * buttons do nothing until a check reports an update and a download finishes.
	 */
	private boolean updatable = false;
	private boolean idownloadFinished = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_testing);
		initView();
		// A serverUrl intent extra, when present, replaces the default base; it is read before
		// init so the override is what init receives.
		if (getIntent().getStringExtra("serverUrl") != null) httpIndex = getIntent().getStringExtra("serverUrl");
		MCubeInterface.init(this, httpIndex);
	}
	
	public void initView()
	{
		linearlayout = (LinearLayout)findViewById(R.id.linearlayout);
		// onClick matches these exact strings, so a label changed here must be changed there too
		// or its button will do nothing.
		String []btnTexts = new String[]{"意见反馈","BUG收集","检查更新","下载应用","安装应用","添加班级","添加学生","查找班级"};
		Button []btns = new Button[btnTexts.length];
		for(int i=0;i<btns.length;i++)
		{
			Button btn = new Button(this);
			btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			btn.setText(btnTexts[i]);
			btn.setOnClickListener(this);
			linearlayout.addView(btn);
		}
	}

	@Override
	public void onClick(View v)
	{
		Button btn = (Button)v;
		String text = btn.getText().toString();
		// Registers versionListener before any action so check, download and install callbacks
		// update this activity's flags.
		MCubeInterface.getInstance().setOnVersionListener(versionListener);
		if("意见反馈".equals(text))
		{
			MCubeInterface.getInstance().adviceActivity(true, true, true, true);
		}
		else if("BUG收集".equals(text))
		{
			// Raises an uncaught NullPointerException from the click handler, so the activity
			// crashes at this point.
			throw new NullPointerException();
		}
		else if("检查更新".equals(text))
		{
			MCubeInterface.getInstance().checkUpdate();
		}
		else if("下载应用".equals(text))
		{
			if(updatable)
			{
				MCubeInterface.getInstance().download();
			}
			
		}
		else if("安装应用".equals(text))
		{
			if(idownloadFinished)
			{
				MCubeInterface.getInstance().install();
			}
		}
		else if("添加班级".equals(text))
		{
			addClass("测试班级");
		}
		else if("添加学生".equals(text))
		{
			// Adds a student to the class created by the previous button; if that class was never
			// added, addStudent only shows a toast.
			addStudent("测试班级", "李四", 1, 23);
		}
		else if("查找班级".equals(text))
		{
			findStudent();
		}
	}
	
	private void showToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	public void advieUi()
	{
	}
	
	public void advieNoUi()
	{
	}
	
	public void appUpdate()
	{
		// Installs a dialog-driven listener: an available update opens a confirm dialog, and a
		// successful download opens an install dialog.
		MCubeInterface.getInstance().setOnVersionListener(new OnVersionListener()
		{
			@Override
			public void onVersonInfo(boolean isUpdatable,AppResp info,int appDownloadState)
			{
				Log.i("test","更新："+isUpdatable);
				if(isUpdatable)
			    {
					// proDialog is created here, before the update dialog appears, because that
					// dialog's positive button and the later VersionOk branch both use it.
					proDialog=new ProgressDialog(MainActivity.this, 0);
			        buildUpdateDialog().create().show();  
			    }
			    else
			    {  
			        Toast.makeText(MainActivity.this, "已是最新版本", Toast.LENGTH_LONG).show();  
			    }  
			}

			@Override
			public void onDownloadFinished(String filePath, String downLenght,int state)
			{
				//VersionOk为本地安装文件完成
				//VersionFailed为本地安装文件失败
				System.out.println(filePath+downLenght);
				Log.i("test", "下载监听"+state);
				// VersionFailed only reports by toast; VersionOk closes the progress dialog and
				// asks whether to install; any other state is ignored.
				if(state == OnVersionListener.VersionFailed){
					Toast.makeText(MainActivity.this,"下载失败",Toast.LENGTH_LONG).show();
				}else if(state == OnVersionListener.VersionOk){
					proDialog.cancel();
					buildInstallDialog().create().show();
				}
				
			}
			@Override
			public void onProgress(int progress, int totalSize, String progressDesc) {
				
			}
		});

	}
	
	private AlertDialog.Builder buildUpdateDialog()
    {  
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setMessage("已检测到最新版本，是否升级？");  
        builder.setIcon(android.R.drawable.ic_dialog_info);  
        builder.setTitle("版本更新");  
        builder.setNegativeButton("下次再说", new android.content.DialogInterface.OnClickListener()
        {  
  
            @Override  
            public void onClick(DialogInterface dialog, int which)
            {  
               dialog.dismiss();  
            }  
        });  
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
        {  
            @Override  
            public void onClick(DialogInterface arg0, int arg1)
            {  
            	// Starts the download and shows progress; onDownloadFinished cancels this dialog
            	// when the state is VersionOk.
            	proDialog.setMessage("开始下载新版本程序");
            	proDialog.setTitle("版本更新");
            	MCubeInterface.getInstance().download();
            	proDialog.show();  
            }  
        });  
        return builder;  
    }
	
	private AlertDialog.Builder buildInstallDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("最新版本已下载完成，是否安装？");  
        builder.setIcon(android.R.drawable.ic_dialog_info);  
        builder.setTitle("文件安装");  
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				MCubeInterface.getInstance().install();
			}
		});
		return builder;
	}
	
	public void addClass(String className)
	{
		MDDB db = MDDB.create(this);
		// 转义单引号，避免拼接进查询条件时破坏语句
		List<MyClass> classes = db.findAllByWhere(MyClass.class, "className='"+String.valueOf(className).replace("'", "''")+"'");
		// A duplicate class name stops here with a toast, so this method never saves a second
		// class under a name it finds.
		if(classes != null && classes.size() > 0)
		{
			showToast("班级【"+className+"】已存在");
			return;
		}
		MyClass cls = new MyClass();
		cls.setClassName(className);
		db.save(cls);
		
		showToast("保存班级【"+className+"】");
	}
	
	public void addStudent(String className,String studentName,int sex,int age)
	{
		MDDB db = MDDB.create(this);
		// 转义单引号，避免拼接进查询条件时破坏语句
		List<MyClass> classes = db.findAllByWhere(MyClass.class, "className='"+String.valueOf(className).replace("'", "''")+"'");
		if(classes != null && classes.size() >0)
		{
			// When several rows share the name, the first returned row becomes the student's
			// class.
			MyClass cls = classes.get(0);
			MyStudent stu = new MyStudent();
			stu.setStudentName(studentName);
			stu.setSex(sex);
			stu.setAge(age);
			stu.setMyClass(cls);
			db.save(stu);
		}
		else
		{
			showToast("班级【"+className+"】不存在");
		}
	}
	
	public void findStudent()
	{
		MDDB db = MDDB.create(this);
		List<MyStudent> stus = db.findAll(MyStudent.class);
		String str = "";
		for(MyStudent stu : stus)
		{
			// Loads this student's many-to-one class so getMyClass() has a class to read the id
			// from.
			db.loadManyToOne(stu, MyStudent.class, MyClass.class);
			// Fields are joined with no separators: a name followed by age 23 and class id 1 gives
			// the name then 231, and every student is appended to the same string.
			str += stu.getStudentName() + stu.getAge() + stu.getMyClass().getClassId();
		}
		// With no students stored, no toast is shown.
		if (!stus.isEmpty())
		{
			showToast(str);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MCubeInterface.getInstance().destory();
	}
}
