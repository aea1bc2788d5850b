/*
 * Base for screens that switch between a loading spinner, an empty or retry message and their
 * content. reloadView sets the subclass layout, binds the loading and empty views, lets the
 * subclass initialise, then starts a load; subclasses call showContent or showEmpty when onLoading
 * is done, and tapping the empty text loads again.
 */
package cn.com.evsaria.yun;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class LoadingActivity extends BaseActivity
{
	protected ProgressBar progressBar;
	protected TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.reloadView();
	}

	protected void reloadView()
	{
		this.setContentView(this.getLayoutId());
		// The layout from getLayoutId must contain views with ids loading and empty, since both
		// are used without null checks.
		progressBar = (ProgressBar) this.findViewById(R.id.loading);
		tvEmpty = (TextView) this.findViewById(R.id.empty);
		this.initViews();
		tvEmpty.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refresh();
			}
		});
		this.refresh();
	}

	protected void refresh()
	{
		this.getContentView().setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		tvEmpty.setVisibility(View.GONE);
		onLoading();
	}

	protected void showEmpty()
	{
		this.getContentView().setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.VISIBLE);
	}

	protected void showEmpty(String message)
	{
		tvEmpty.setText(message);
		this.showEmpty();
	}

	protected void showContent()
	{
		this.getContentView().setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.GONE);
	}

	protected abstract int getLayoutId();

	protected abstract View getContentView();

	protected abstract void initViews();

	protected abstract void onLoading();

}
