/*
 * Shows one letter passed in the "letter" intent extra and, for a mayor-box letter, lets the user
 * mark or unmark it as a favourite on the server. initView fills the four text views from either
 * item type. Only the MayorLetterItem branch records msgCode, reads the "isFavour" extra and
 * reveals the star image. Taps on the star or the collect menu item call collectLetter, whose
 * success handler updates the star and the shared isFavour flag. tv_back then hands that flag back
 * to the caller before finishing.
 */
package cn.com.evsaria.yun.government;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.CollectLetterRequest;
import cn.com.evsaria.yun.entity.JsonParse;
import cn.com.evsaria.yun.entity.MayorLetterItem;
import cn.com.evsaria.yun.entity.MyLetterItem;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.personal.LZMyLetterActivity;
import cn.com.evsaria.yun.util.SharedKit;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class LZLetterDetailActivity extends BaseActivity {
	private Context context;
	/**
	 * Favourite state of the shown letter; it starts false and stays false for a MyLetterItem,
	 * since only the mayor-letter branch reads it from the intent.
	 */
	private boolean isFavour = false;
	/**
	 * Code sent in collect requests; it stays null unless the letter is a MayorLetterItem.
	 */
	private String msgCode;
	private TextView tvSubject;
	private TextView tvDatetime;
	private TextView tvAnswer;
	private TextView tvQuestion;
	private ImageView imageFlavor;
	private TextView tvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_activity_mayor_box_detail);
		initView();
	}

	private void initView() {
		context = this;
		tvSubject = (TextView) findViewById(R.id.tv_subject);
		tvDatetime = (TextView) findViewById(R.id.tv_datetime);
		tvAnswer = (TextView) findViewById(R.id.tv_answer);
		tvQuestion = (TextView) findViewById(R.id.tv_question);
		imageFlavor = (ImageView) findViewById(R.id.image_favour);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(listener);
		// Any exception while reading the extra or filling the views ends in the generic failure
		// toast, with the views left as far as they were filled.
		try {
			// The extra is fetched again for each check and cast. An absent extra fails both
			// instanceof tests, as does one of any other type, and falls through to the data-error
			// toast.
			if(getIntent().getSerializableExtra("letter") instanceof MyLetterItem){
				MyLetterItem item = (MyLetterItem) getIntent().getSerializableExtra("letter");
				tvSubject.setText(item.getMsgTitle());
				tvDatetime.setText(item.getSentTime());
				tvQuestion.setText(item.getMsgCont());
				tvAnswer.setText(item.getAnswCont());
			}else if(getIntent().getSerializableExtra("letter") instanceof MayorLetterItem){
				MayorLetterItem item = (MayorLetterItem) getIntent().getSerializableExtra("letter");
				tvSubject.setText(item.getMsgTitle());
				tvDatetime.setText(item.getSentTime());
				tvQuestion.setText(item.getMsgCont());
				tvAnswer.setText(item.getAnswCont());
				msgCode = item.getMsgCode();
				isFavour = getIntent().getBooleanExtra("isFavour", false);
				showCollect(isFavour);
			}else{
				Toast.makeText(context, "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The star is made visible and clickable only here, so a MyLetterItem detail never offers
	 * favouriting; the parameter shadows the field.
	 */
	private void showCollect(boolean isFavour) {
		imageFlavor.setVisibility(View.VISIBLE);
		imageFlavor
				.setImageResource(isFavour ? R.drawable.favour_checked
						: R.drawable.favour_normal);
		imageFlavor.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				// The result code tells the caller the final favourite state: DO_NOTHING for
				// favourite, REFRESH_DATA for not. It is set only when leaving through tv_back.
				setResult(isFavour ? LZMyLetterActivity.DO_NOTHING : LZMyLetterActivity.REFRESH_DATA);
				finish();
				break;
			// The star requests the opposite of the current state; isFavour itself changes only
			// when the server confirms, in collectLetter.
			case R.id.image_favour:
				if (isFavour) {
					collectLetter(false, msgCode);
					
				} else {
					collectLetter(true, msgCode);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_collect:
			// Unlike the star, the menu path flips isFavour and the icon before sending the
			// request, and the success handler then sets isFavour to the requested value again; a
			// rejected or failed request does not set it back.
			if (isFavour) {
				item.setIcon(R.drawable.favour_normal);
				isFavour = false;
				collectLetter(false, msgCode);
			} else {
				item.setIcon(R.drawable.favour_checked);
				isFavour = true;
				collectLetter(true, msgCode);
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	/**
	 * Holds the dialog of the latest request so the handlers can dismiss it; starting a second
	 * request before the first returns replaces the reference.
	 */
	ProgressDialog mProgressDialog = null;
	/**
	 * Sends a collect request (isCollect true) or an uncollect request for msgCode under the
	 * stored UUID, with a progress dialog shown until a handler runs.
	 */
	protected void collectLetter(final boolean isCollect, String msgCode) {
		mProgressDialog = ProgressDialog.show(context, null, "正在提交，请稍候...");
		CollectLetterRequest request = new CollectLetterRequest();
		request.setCode(msgCode);
		HttpClientContext.getInstance().collectLetter(
				SharedKit.getUUID(context), isCollect, request,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						JsonParse result;
						try {
							result = new JsonParse(responseString);
							// Only respCode 100 counts as success and updates the star and
							// isFavour; any other code only shows the server's respMsg. A respCode
							// that comes back null or not as an Integer throws here and reaches
							// the catch.
							if ((Integer) result.getAttr("respCode") == 100) {
								Toast.makeText(context, (String) result.getAttr("respMsg"), Toast.LENGTH_SHORT).show();
								imageFlavor
										.setImageResource(isCollect ? R.drawable.favour_checked
												: R.drawable.favour_normal);
								LZLetterDetailActivity.this.isFavour = isCollect;
							}else{
								Toast.makeText(context, (String) result.getAttr("respMsg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}finally{
							if(mProgressDialog != null){
								mProgressDialog.dismiss();
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if(mProgressDialog != null){
							mProgressDialog.dismiss();
						}
						Toast.makeText(context, "网络异常，请检查您的网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
