/*
 * A dialog whose own layout is a panel of test buttons, each opening a differently configured
 * AlertDialog built through AlertDialog.Builder. A radio group in that layout picks vertical or
 * horizontal button placement, and isBtnsLayoutVertical() reads it again at each click. Shared
 * listener fields show a toast for each button or item that is clicked. runDemo opens the panel
 * from outside through MessageManager, using MainActivity's instance as the context.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

/**
 * The listeners below are inner instances, so their getContext() calls resolve to this dialog's
 * context.
 */
public class AlertDialogDemo extends AlertDialog {
	
	/**
	 * Stays null until the vertical two-button case runs. Its neutral handler dismisses through
	 * this field, which b.show() assigns before any button click can arrive.
	 */
	public AlertDialog mDlg = null;
	/**
	 * Positive-button listener shared by most of the dialogs below. It only shows a toast.
	 */
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Toast.makeText(getContext(), "确定", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Neutral-button listener, used only by the first dialog.
	 */
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Toast.makeText(getContext(), "中立", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Negative-button listener shared by the dialogs that have a cancel button.
	 */
	DialogInterface.OnClickListener mLsn3 = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Toast.makeText(getContext(), "取消", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Both arrays hold eight entries and must stay the same length, because mChecked is passed as
	 * the checked state for items and the listeners index items with which.
	 */
	private final CharSequence[] items = {"Item1", "Item2", "Item3", "Item4","Item5","Item6","Item7","Item8"};
	/**
	 * As a field, this one array is handed to every multi-choice dialog opened from this instance.
	 * It starts with Item1 and Item4 checked.
	 */
	private boolean[] mChecked = new boolean[] { true, false, false, true, false, false, false, false };  
	
	
	/**
	 * which is used directly as an index into items. It stays in range because every list that
	 * uses this listener is built from items.
	 */
	DialogInterface.OnClickListener mLstLsn = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Toast.makeText(getContext(), "选择了 "+ items[which], Toast.LENGTH_LONG).show();
			
		}
	};
	
	
	/**
	 * isChecked picks which of the two status words follows the item name in the toast.
	 */
	DialogInterface.OnMultiChoiceClickListener mMultiLsn = new DialogInterface.OnMultiChoiceClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			Toast.makeText(getContext(), items[which] + ", "+(isChecked ? "勾选":"未勾选"), Toast.LENGTH_LONG).show();
			
		}
	};

	public AlertDialogDemo(Context context) {
		super(context);
	}

	/**
	 * Passes MessageManager a runner with 5000 as its first argument. The runner builds the panel
	 * with MainActivity.getInstance() as the context and shows it.
	 */
	public static void runDemo() {
		MessageManager.getInstance().asyncRun(5000, new MessageManager.Runner() {

			@Override
			public void call() {
				AlertDialogDemo demo = new AlertDialogDemo(MainActivity.getInstance());
				demo.show();
			}
		});
	}
	
	/**
	 * Returns true only when the vertical radio button is checked. If nothing is checked,
	 * getCheckedRadioButtonId() returns -1, so the result is false.
	 */
	protected boolean isBtnsLayoutVertical() {
		RadioGroup rg = (RadioGroup) findViewById(R.id.radiogroup_btns_layout);
		return rg.getCheckedRadioButtonId() == R.id.radioBtn_layout_v;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the findViewById calls below, or they return null
		// and the casts fail.
		setContentView(R.layout.kuwo_alert_dialog_demo);
		
		((Button)findViewById(R.id.btn_test_alert_base)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The layout is read at click time, so changing the radio selection affects the
				// next dialog opened.
				boolean isBtnsLayoutVertical = isBtnsLayoutVertical();
				new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setTitle("标题")
				.setMessage("内容").setPositiveButton("确定", mLsn1).setNeutralButton("中立", mLsn2)
				.setNegativeButton("取消", mLsn3).setButtonsLayoutVertical(isBtnsLayoutVertical).show();
			}
		});

		((Button)findViewById(R.id.btn_test_alert_one_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isBtnsLayoutVertical = isBtnsLayoutVertical();
				// The one-button case uses a different title and message for each orientation, not
				// only a different layout flag.
				if (isBtnsLayoutVertical) {
					new AlertDialog.Builder(getContext()).setMessage("该手机号已注册过,请直接登录。\n").setPositiveButton("确定", mLsn1)
					.setShowCloseBtn(true).setButtonsLayoutVertical(isBtnsLayoutVertical).show();
				} else {
					new AlertDialog.Builder(getContext()).setTitle("开通成功！").setMessage("你成功开通包流量畅听业务！可在\"包流量畅听\"中查看相关信息和退订。").setPositiveButton("好的，我知道了~", mLsn1)
					.setShowCloseBtn(true).setButtonsLayoutVertical(isBtnsLayoutVertical).show();
				}
			}
		});
		
		((Button)findViewById(R.id.btn_test_alert_two_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isBtnsLayoutVertical = isBtnsLayoutVertical();
				if (isBtnsLayoutVertical) {
					// Positive only shows a toast, while neutral shows a toast and then dismisses
					// explicitly through mDlg. setAutoDismiss(false) is passed to the builder.
					AlertDialog.Builder b = new AlertDialog.Builder(getContext()).setTitle("选择照片").setPositiveButton("拍照",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Toast.makeText(getContext(), "不会关闭对话框", Toast.LENGTH_SHORT).show();
								}
							}).setNeutralButton("相册", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(getContext(), "关闭对话框", Toast.LENGTH_SHORT).show();
							mDlg.dismiss();
						}
					}).setButtonsLayoutVertical(isBtnsLayoutVertical).setShowCloseBtn(true).setAutoDismiss(false);
					// Keeps the shown dialog so that the neutral handler above can reach it.
					mDlg = b.show();
				} else {
					new AlertDialog.Builder(getContext()).setMessage("获取失败，请重新获取。").setPositiveButton("重新获取", mLsn1).setNegativeButton("取消", mLsn3)
					.setButtonsLayoutVertical(isBtnsLayoutVertical).show();
				}
				
			}
		});
		
		
		((Button)findViewById(R.id.btn_test_alert_list)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getContext()).setTitle("列表对话框")
						.setItems(items, mLstLsn).show();
			}
		});

		
		((Button)findViewById(R.id.btn_test_alert_single)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(getContext()).setTitle("列表对话框")
				.setSingleChoiceItems(items, 0, mLstLsn).setPositiveButton("确定", mLsn1).setNegativeButton("取消", mLsn3).show();
			}
		});
		
		((Button)findViewById(R.id.btn_test_alert_multi)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(getContext()).setTitle("列表对话框")
				.setMultiChoiceItems(items, mChecked, mMultiLsn).setPositiveButton("确定", mLsn1).setNegativeButton("取消", mLsn3).show();
			}
		});
		
		((Button)findViewById(R.id.btn_test_alert_custom1)).setOnClickListener(new View.OnClickListener() {
			
			// These fields are read from integer resources once, when this listener is constructed
			// in onCreate, not on every click.
			int iPaddingLeft = getContext().getResources().getInteger(R.integer.kuwo_alert_dialog_demo_paddingLeft);
			int iPaddingTop = getContext().getResources().getInteger(R.integer.kuwo_alert_dialog_demo_paddingTop);
			int iPaddingRight = getContext().getResources().getInteger(R.integer.kuwo_alert_dialog_demo_paddingRight);
			int iPaddingBottom = getContext().getResources().getInteger(R.integer.kuwo_alert_dialog_demo_paddingBottom);
			
			int iTextSize1 = getContext().getResources().getInteger(R.integer.kuwo_alert_dialog_demo_textSize1);
			int iTextSize2 = getContext().getResources().getInteger(R.integer.kuwo_alert_dialog_demo_textSize2);
			
			@Override
			public void onClick(View v) {
				LinearLayout container = new LinearLayout(getContext());
				container.setOrientation(LinearLayout.VERTICAL);
				container.setPadding(iPaddingLeft, iPaddingTop, iPaddingRight, iPaddingBottom);

				TextView tv1 = new TextView(getContext());
				tv1.setText("需要先开通彩铃业务，每月仅需5元。\n确定将为您开通彩铃业务。");
				tv1.setTextColor(Color.parseColor("#666666"));
				// COMPLEX_UNIT_PX applies the resource integers as raw pixels, with no density
				// scaling.
				tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize1);
				
				TextView tv2 = new TextView(getContext());
				tv2.setText("注：资费由中国移动/联通/电信收取。");
				tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize2);
				tv2.setTextColor(Color.parseColor("#4c000000"));
				
				container.addView(tv1);
				container.addView(tv2);
				
				AlertDialog.Builder b = new AlertDialog.Builder(getContext()).setTitle("开通彩铃").
						setView(container).setPositiveButton("开通", mLsn1).setNegativeButton("取消", mLsn3);
				b.show();
			}
		});
		
		((Button)findViewById(R.id.btn_test_alert_custom2)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with a null root, so no parent is attached and the XML root's layout
				// params are not applied at this point.
				LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.kuwo_alert_dialog_custom_demo, null);
				AlertDialog dlg = new AlertDialog.Builder(getContext()).setView(layout).setPositiveButton("确定", mLsn1).setNegativeButton("取消", mLsn3).show();
				// Both settings are applied to the dialog instance that show() returns.
				dlg.setCancelable(true);
				dlg.setCanceledOnTouchOutside(true);
			}
		});
		
		((Button)findViewById(R.id.btn_test_alert_custom3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.kuwo_alert_dialog_custom_demo, null);
				
				// Puts a custom view and the item list in the same dialog, alongside positive and
				// negative buttons.
				new AlertDialog.Builder(getContext()).setTitle("请选择歌曲列表").setView(layout)
						.setItems(items, mLstLsn).setPositiveButton("确定", mLsn1).setNegativeButton("取消", mLsn3).show();
			}
		});
	}

	/**
	 * Rounds half up for positive values. With density 1.5, 10 dip gives 10 × 1.5 + 0.5 = 15.5,
	 * which truncates to 15 px.
	 */
	public int dip2px(float dipValue) {
	    final float scale = getContext().getResources().getDisplayMetrics().density;
	    return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * The inverse of dip2px, with the same rounding. With density 1.5, 15 px gives 15 / 1.5 + 0.5
	 * = 10.5, which truncates to 10.
	 */
	public int px2dip(float pxValue) {
	    final float scale = getContext().getResources().getDisplayMetrics().density;
	    return (int) (pxValue / scale + 0.5f);
	}
}
