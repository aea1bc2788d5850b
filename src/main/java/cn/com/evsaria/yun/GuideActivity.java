/*
 * Shows first-run guide pages in a ViewPager built from the resource ids the version center
 * supplies. Each drawable id becomes an ImageView page, and each layout id is inflated as a page
 * whose enter button opens AlsaRioActivity and closes the guide. If the version center returns no
 * id array, the activity finishes without building pages.
 */
package cn.com.evsaria.yun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.evsaria.yun.adapter.GuideViewPagerAdapter;
import cn.com.evsaria.yun.alsario.AlsaRioActivity;
import cn.com.evsaria.yun.controller.YunVersionCenter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity
{
    private ViewPager viewPager;
    private GuideViewPagerAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.initView();
        // initView must run first because it creates the viewPager that becomes the content view.
        this.setContentView(viewPager);
    }
    
    private void initView()
    {
        viewPager = new ViewPager(this);
        if(YunVersionCenter.getInstance().getGuideImage() != null)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            viewPager.setLayoutParams(params);
            //从版本管理器中获取导航图资源列表
            int[] resouces = YunVersionCenter.getInstance().getGuideImage();
            List<View> views = new ArrayList<View>();
            for(int id : resouces)
            {
                // The resource type name picks the page kind; an id of any other type is skipped
                // and yields no page.
                String resType = this.getResources().getResourceTypeName(id);
                if(resType.equals("drawable"))
                {
                    //设置背景图片导航
                    ImageView imageView = new ImageView(this);
                    imageView.setBackgroundResource(id);
                    imageView.setLayoutParams(params);
                    views.add(imageView);
                }
                else if(resType.equals("layout"))
                {
                    //设置布局导航
                    View view = LayoutInflater.from(this).inflate(id, null);
                    // Every layout id used here must contain a view with id btn_enter, because the
                    // listener is set on it without a null check.
                    Button button = (Button)view.findViewById(R.id.btn_enter);
                    button.setOnClickListener(new View.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(View v)
                        {
                            // Entering opens AlsaRioActivity marked as coming from the guide, then
                            // finishes the guide so Back does not return to it.
                            Intent intent = new Intent(GuideActivity.this, AlsaRioActivity.class);
                            intent.putExtra("isGuide", true);
                            startActivity(intent);
                            finish();
                        }
                    });
                    views.add(view);
                }
            }
            // Pages appear in the same order as the ids in the array.
            adapter = new GuideViewPagerAdapter(views);
            viewPager.setAdapter(adapter);
        }
        else
        {
            // Without guide ids the activity closes itself; onCreate still sets the empty pager as
            // content afterwards.
            finish();
        }
        
    }
    
    
}

/* End of file GuideActivity.java */
