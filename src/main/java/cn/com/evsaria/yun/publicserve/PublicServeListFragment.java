/*
 * Shows one public-service group passed in under the "publicGroup" argument: its name as the
 * title, a back button, a banner image loaded through Universal Image Loader, and the list of its
 * items. Tapping an item starts WebActivity with the item's URL and name. For AUTH 1 or 2 it also
 * adds isLogin and isAuthenticate flags instead of checking anything here. Once the banner has
 * loaded, setImageBanner scales it to the screen width.
 */
package cn.com.evsaria.yun.publicserve;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.adapter.PublicServeItemListAdapter;
import cn.com.evsaria.yun.entity.PublicGroup;
import cn.com.evsaria.yun.entity.PublicItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PublicServeListFragment extends Fragment {
    protected PublicGroup group;
    protected View parentView;
    protected ProgressBar barLoading;
    protected ListView listView;
    protected ImageView banner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_approvelist, container, false);
        // The group must be read before initView, which uses it for the title, banner and list; a
        // missing arguments bundle throws here.
        group = (PublicGroup) getArguments().getSerializable("publicGroup");
        this.initView();
        return parentView;
    }

    /**
     * Hides and removes this fragment in one transaction; commit schedules the change rather than
     * applying it at once.
     */
    public void finish() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(this);
        ft.remove(this);
        ft.commit();
    }

    protected void initView() {
        listView = (ListView) parentView.findViewById(R.id.fragment_listview);

        TextView tvLocation = (TextView) parentView.findViewById(R.id.tv_location);
        tvLocation.setText(group.getGROUP_NAME());
        TextView tvBack = (TextView) parentView.findViewById(R.id.tv_back);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        barLoading = (ProgressBar) parentView.findViewById(R.id.loading);
        banner = (ImageView) parentView.findViewById(R.id.image_banner);
        // The progress bar shows while loading; the banner becomes visible only on completion. On
        // failure or cancel the banner stays hidden, as onLoadingStarted left it.
        ImageLoader.getInstance().displayImage(group.getGROUP_BANNER(), banner, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                barLoading.setVisibility(View.VISIBLE);
                banner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                barLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                barLoading.setVisibility(View.GONE);
                banner.setVisibility(View.VISIBLE);
                // setImageBanner reads the bitmap from the view's drawable, so it is called only
                // after the image has loaded.
                setImageBanner();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                barLoading.setVisibility(View.GONE);
                banner.setVisibility(View.GONE);
            }
        });

        PublicServeItemListAdapter adapter = new PublicServeItemListAdapter(getActivity(), group.getITEMS());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list the adapter was built from, so list rows and
                // items line up one to one.
                PublicItem item = group.getITEMS().get(i);
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", item.getITEM_URL());
                intent.putExtra("location", item.getITEM_NAME());

                int auth = item.getAUTH();
                // For AUTH 0 or any other value, no flags are added and the page opens without
                // them.
                switch (auth) {
                    case 1:
                        intent.putExtra("isLogin", true);
                        intent.putExtra("isAuthenticate", false);
                        break;
                    case 2:
                        intent.putExtra("isLogin", true);
                        intent.putExtra("isAuthenticate", true);
                        break;
                }

                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 根据屏幕宽度和图片宽高比设置ImageView长宽
     */
    public void setImageBanner() {
        // Sizing uses the full display width, not the banner's parent width.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;

        BitmapDrawable bd = (BitmapDrawable) banner.getDrawable();
        Bitmap bitmap = bd.getBitmap();
        float imgWidth = bitmap.getWidth();
        float imgHeight = bitmap.getHeight();

        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.width = (int) screenWidth;
        // Height keeps the image's aspect ratio, for example a 1080-pixel screen and a 720x240
        // image give 1080 / 720 * 240 = 360; the floats prevent the integer division from
        // truncating the ratio to 1.
        params.height = (int) (screenWidth / imgWidth * imgHeight);
        banner.setLayoutParams(params);
    }
}
