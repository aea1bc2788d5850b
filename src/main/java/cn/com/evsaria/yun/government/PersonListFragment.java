/*
 * Shows a banner and a list of service categories for personal affairs, with hooks (getLocation,
 * getImageBanner, getCategories, getFragment, performance) that subclasses override to reuse the
 * screen. onCreateView inflates the layout, then initView binds views and applies the hooks,
 * setImageBanner scales the banner, and refresh shows the loading state and calls getDataSet.
 * getDataSet either hands loading to the host ApproveGuideActivity or, when the shared
 * Config.Catogory.grbs_azt_categories list is already filled, builds the list at once in
 * notifyDataSetChange. Tapping a category opens LZApproveListActivity for it.
 */
package cn.com.evsaria.yun.government;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.BSApproveListAdapter;
import cn.com.evsaria.yun.entity.Category;
import cn.com.evsaria.yun.util.Config;

import java.util.List;

/**
 * 个人办事列表（可由子类继承扩展）
 */
public class PersonListFragment extends Fragment {

    protected TextView tvLocation;
    protected ListView listView;
    protected ProgressBar barLoading;
    protected TextView tvLoading;
    protected TextView tvEmpty;
    protected View parentView;
    protected ImageView banner;
    protected TextView tvBack;

    /**
     * Back button handler: hides and removes the fragment given by getFragment in one transaction
     * on the host's support fragment manager.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_back:
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.hide(getFragment());
                transaction.remove(getFragment());
                transaction.commit();
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView must set the banner drawable before setImageBanner reads its
        // bitmap, and the views must be bound before refresh changes their visibility.
        parentView = inflater.inflate(R.layout.fragment_approvelist, container, false);
        initView();
        setImageBanner();
        refresh();
        return parentView;
    }

    protected void initView() {
        banner = (ImageView) parentView.findViewById(R.id.image_banner);
        listView = (ListView) parentView.findViewById(R.id.fragment_listview);
        tvLocation = (TextView) parentView.findViewById(R.id.tv_location);
        tvBack = (TextView) parentView.findViewById(R.id.tv_back);
        tvEmpty = (TextView) parentView.findViewById(R.id.empty);
        tvLoading = (TextView) parentView.findViewById(R.id.tv_loading_content);
        barLoading = (ProgressBar) parentView.findViewById(R.id.loading);

        banner.setImageResource(getImageBanner());
        tvLocation.setText(getLocation());
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(listener);

        // The empty or error view doubles as a retry button.
        tvEmpty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    protected String getLocation() {
        return "个人办事";
    }

    protected void refresh() {
        tvEmpty.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        barLoading.setVisibility(View.VISIBLE);

        tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText("正在加载数据");
        getDataSet();
    }

    protected void showError(String info) {
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(info);
        listView.setVisibility(View.GONE);
        barLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.GONE);
    }

    /**
     * Each call builds a fresh BSApproveListAdapter from getCategories and re-binds the click
     * listener, so it can run again after the data changes.
     */
    public void notifyDataSetChange() {
        tvEmpty.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        barLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.GONE);
        BSApproveListAdapter adapter = new BSApproveListAdapter(getActivity(), getCategories());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This plain ListView adds no header, so position indexes getCategories directly;
                // the list is read again at click time rather than captured.
                performance(getCategories().get(position));
            }
        });
    }

    protected List<Category> getCategories() {
        return Config.Catogory.grbs_azt_categories;
    }

    /**
     * Subclasses can return another fragment for the back button to hide and remove.
     */
    protected Fragment getFragment() {
        return this;
    }

    protected int getImageBanner() {
        return R.drawable.banner_person;
    }

    /**
     * 分类数据为空时由宿主Activity加载，否则直接刷新列表
     */
    protected void getDataSet() {
        // 第一次进入到个人界面时初始化数据，全局
        if (Config.Catogory.grbs_azt_categories == null || Config.Catogory.grbs_azt_categories.size() == 0) {
            // The null test comes first so an unset list does not throw on size(); the cast
            // requires the host to be an ApproveGuideActivity, and the fragment passes itself with
            // 0 to getApproveList.
            ApproveGuideActivity parentActivity = ((ApproveGuideActivity) getActivity());
            parentActivity.getApproveList(0, this);
        } else {
            notifyDataSetChange();
        }
    }

    /**
     * 项目点击事件
     */
    protected void performance(Category category) {
        Intent intent = new Intent(getActivity(), LZApproveListActivity.class);
        // Passes the category's id, name and drawable resource id as extras under these keys.
        intent.putExtra("categoryId", category.categoryId);
        intent.putExtra("categoryName", category.categoryName);
        intent.putExtra("categoryDrawable", category.drawableResId);
        getActivity().startActivity(intent);
    }

    /**
     * 设置图片banner长宽的适配
     */
    public void setImageBanner() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels; // 屏幕宽度
        // 获取图片高宽，图片高宽会根据该长宽比适配
        BitmapDrawable bd = (BitmapDrawable) banner.getDrawable();
        // The cast requires the banner drawable to be a BitmapDrawable, as set from getImageBanner
        // in initView.
        Bitmap bitmap = bd.getBitmap();
        float imgWidth = bitmap.getWidth(); // 图片宽度
        float imgHeight = bitmap.getHeight(); // 图片高度
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.width = (int) screenWidth; // 设置图片宽度为屏幕宽
        // Keeps the image's aspect ratio at full screen width: a 720x240 bitmap on a
        // 1080-pixel-wide screen gets height 1080 / 720 * 240 = 360; the int cast drops any
        // fraction.
        params.height = (int) (screenWidth / imgWidth * imgHeight); // 图片按照该屏幕宽计算比例求高度
        banner.setLayoutParams(params);
    }
}
