/*
 * Builds the form for creating or editing an event and returns the filled QXEvent to the caller as
 * the "event" result extra. onCreate finds the views and then, if an event was passed in, copies
 * its fields into them. Taps on fields either open a picker screen with startActivityForResult or
 * show a wheel dialog, and onActivityResult writes the answers back into the views and the event.
 * Dates are picked in two steps: a year/month/day dialog is followed by an hour/minute dialog, and
 * both rebuild shared list fields in place. The right action-bar button checks every required
 * field in order and only then sets the result and finishes.
 */
package com.dalveto.xiaoquan.space.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXEvent;
import com.dalveto.xiaoquan.space.activity.baidumap.LocationActivity;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.ActionSheetDialog.OnSheetItemClickListener;
import com.dalveto.xiaoquan.utils.ActionSheetDialog.SheetItemColor;
import com.dalveto.xiaoquan.utils.FileUtils;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.WheelWeidget.AbstractWheelAdapter;
import com.dalveto.xiaoquan.utils.WheelWeidget.OnWheelChangedListener;
import com.dalveto.xiaoquan.utils.WheelWeidget.WheelView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SendEventActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Request codes for startActivityForResult. Each differs from the others and from TAKE_PICTURE
	 * and RESULT_LOAD_IMAGE, so the switch in onActivityResult can tell which screen replied.
	 */
	public static final int EVENT_VENUE = 10087;
	public static final int MAP_ADDPRSS = 10088;
	public static final int MAP_SERCH = 10089;
	public static final int EVENT_MONERY = 10090;

	public static final int PEOPEL_NUM = 10086;
	private EditText campaign_title;
	private TextView start_time_txt;
	private TextView end_time_txt;
	private TextView address_txt;
	private TextView location_edit;
	private TextView peoplenum_txt;
	private ImageView add_img;
	private EditText campaign_content;
	private TextView campaign_content_num;
	private TextView event_monery_txt;

	/**
	 * The event being built. It is either the one passed in by the caller or a new one, and
	 * barRightClick returns this same object.
	 */
	private QXEvent qEvent;
	// 数据
	private List<String> m_dialog_ctime_year_list = new ArrayList<String>();
	/**
	 * These lists back the date wheels. They are cleared and refilled in place each time the
	 * selected year or month changes, so the wheels' adapters are replaced right after each
	 * refill.
	 */
	private List<String> m_dialog_ctime_month_list = new ArrayList<String>();
	private List<String> m_dialog_ctime_daty_list = new ArrayList<String>();
	/**
	 * These lists back the hour and minute wheels of the second dialog and hold zero-padded
	 * labels.
	 */
	private List<String> hour_list = new ArrayList<String>();
	private List<String> minute_list = new ArrayList<String>();
	/**
	 * Both dialogs are kept in fields so the OK and cancel listeners can dismiss them.
	 */
	Dialog D_ctime;
	Dialog dialog_ctime;
	/**
	 * Filled from the map screen's result and copied into qEvent at the same time.
	 */
	private double lat, lng; // 经纬度
	/**
	 * Raw deposit text returned by the input screen. Both "" and "0" mean no fee, and
	 * barRightClick stores this string, not the label shown in event_monery_txt.
	 */
	private String eventValues = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendcampaign_layout);
		// initview must run first, because initViewDate writes into the views it finds.
		initview();
		initdate();
	}



	private void initdate() {
		// With no "event" extra a blank event is created and the form stays empty.
		qEvent = (QXEvent) getIntent().getSerializableExtra("event");
		if (qEvent == null) {
			qEvent = new QXEvent();
		} else {
			initViewDate();
		}
	}

	private void initViewDate() {
		campaign_title.setText(qEvent.getEventName());
		campaign_title.setSelection(qEvent.getEventName().length());
		start_time_txt.setText(qEvent.getStartTime());
		end_time_txt.setText(qEvent.getEndTime());
		location_edit.setText(qEvent.getEventVenue());
		address_txt.setText(qEvent.getEventAddress());
		String maxLimit = qEvent.getTotalCount();
		// A stored count of "0" means no limit, and it is shown as a hint so the field stays
		// empty. barRightClick turns an empty field back into "0", so the value survives a round
		// trip.
		if (maxLimit.equals("0")) {
			peoplenum_txt.setHint("无限制");
		}else {
			peoplenum_txt.setText(maxLimit);
		}
		String path = qEvent.getImagePath();
		if (path != null && !path.equals("")) {
			add_img.setImageBitmap(FileUtils.getBitmapFormSrc(path));
		}
		campaign_content.setText(qEvent.getEventDes());
		campaign_content.setSelection(qEvent.getEventDes().length());
		
		eventValues = qEvent.getEventDeposit();
		// Matches the mapping in onActivityResult's EVENT_MONERY case, so an edited event shows
		// the same label it was saved with.
		if ("".equals(eventValues)||"0".equals(eventValues)) {
			event_monery_txt.setText("无报名费");
		}else {
			event_monery_txt.setText(eventValues + " 金币");
		}
	}

	private void initview() {
		// The right button labelled here triggers barRightClick.
		createActionBar().createLeftBtn().createMainTitle("发布活动")
				.createRightMainBtn("确定");
		campaign_title = (EditText) findViewById(R.id.campaign_title);
		start_time_txt = (TextView) findViewById(R.id.start_time_txt);
		end_time_txt = (TextView) findViewById(R.id.end_time_txt);
		address_txt = (TextView) findViewById(R.id.address_txt);
		peoplenum_txt = (TextView) findViewById(R.id.peoplenum_txt);
		event_monery_txt = (TextView) findViewById(R.id.event_monery_txt);
		add_img = (ImageView) findViewById(R.id.add_img);
		campaign_content = (EditText) findViewById(R.id.campaign_content);
		campaign_content_num = (TextView) findViewById(R.id.campaign_content_num);

		location_edit = (TextView) findViewById(R.id.location_name_edit);
		// Updates the content counter label as the description is typed.
		campaign_content.addTextChangedListener(new MyTextWatcher());
		initListener();
	}

	private void initListener() {
		start_time_txt.setOnClickListener(this);
		end_time_txt.setOnClickListener(this);
		peoplenum_txt.setOnClickListener(this);
		address_txt.setOnClickListener(this);
		add_img.setOnClickListener(this);
		location_edit.setOnClickListener(this);
		event_monery_txt.setOnClickListener(this);
	}

	@Override
	protected void barRightClick() {
		// Fields are checked in form order. The first empty one shows a toast and returns, so the
		// result is only set when every required field is present.
		String eventName = campaign_title.getText().toString();
		if (eventName.length() != 0) {
			qEvent.setEventName(eventName);
		} else {
			Toast.makeText(this, "请输入活动主题", Toast.LENGTH_SHORT).show();
			return;
		}
		String startTime = start_time_txt.getText().toString();
		String endTime = end_time_txt.getText().toString();
		if (startTime.length() != 0) {
			qEvent.setStartTime(startTime);
		} else {
			Toast.makeText(this, "请输入开始时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if (endTime.length() != 0) {
			qEvent.setEndTime(endTime);
		} else {
			Toast.makeText(this, "请输入结束时间", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Both strings are the text built by the time dialogs and are turned into timestamps by
		// StringUtil. An end equal to or before the start is rejected.
		if (StringUtil.getTimesTamp(endTime)-StringUtil.getTimesTamp(startTime)<=0) {
			Toast.makeText(this, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
			return;
		}

		String eventVenue = location_edit.getText().toString();
		if (eventVenue.length() != 0) {
			qEvent.setEventVenue(eventVenue);
		} else {
			Toast.makeText(this, "请输入活动场所", Toast.LENGTH_SHORT).show();
			return;
		}

		String address = address_txt.getText().toString();
		if (address.length() != 0) {
			qEvent.setEventAddress(address);
		} else {
			Toast.makeText(this, "请输入活动地址", Toast.LENGTH_SHORT).show();
			return;
		}
		qEvent.setEventDeposit(eventValues);

		// The people limit is optional, and an empty field is saved as "0", meaning unlimited.
		String maxLimit = peoplenum_txt.getText().toString();
		if (maxLimit.equals("")) {
			maxLimit = "0";
		}
		qEvent.setTotalCount(maxLimit);

		String eventDes = campaign_content.getText().toString();
		if (eventDes.length() != 0) {
			qEvent.setEventDes(eventDes);
		} else {
			Toast.makeText(this, "请填写活动介绍", Toast.LENGTH_SHORT).show();
			return;
		}
		// The same QXEvent object, now updated, goes back to the caller under the key "event" it
		// was read from.
		Intent resultI = new Intent();
		resultI.putExtra("event", qEvent);
		setResult(RESULT_OK, resultI);
		finish();

	}

	@Override
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
		// The fee, venue and people-count fields all reuse PeopleLimitActivity. They pass the
		// current value as "context" and an "inputType" string, and the reply comes back under
		// "edit_content".
		case R.id.event_monery_txt:
		
			in = new Intent(this, PeopleLimitActivity.class);
			in.putExtra("context", eventValues);
			in.putExtra("inputType", "event_monery");
			startActivityForResult(in, EVENT_MONERY);
			break;
		case R.id.start_time_txt:
			createDialog_daytime(start_time_txt);
			break;
		case R.id.end_time_txt:
			createDialog_daytime(end_time_txt);
			break;
		case R.id.location_name_edit:
			Intent mintent = new Intent(this, PeopleLimitActivity.class);
			mintent.putExtra("context", location_edit.getText().toString());
			mintent.putExtra("inputType", "location_name");
			startActivityForResult(mintent, EVENT_VENUE);
			break;
		// The map screen returns location name, address and coordinates, which are handled under
		// MAP_ADDPRSS.
		case R.id.address_txt:
			Intent intent1 = new Intent(this, LocationActivity.class);
			startActivityForResult(intent1, MAP_ADDPRSS);
			break;
		case R.id.peoplenum_txt:
			Intent intent = new Intent(this, PeopleLimitActivity.class);
			intent.putExtra("context", peoplenum_txt.getText().toString());
			intent.putExtra("inputType", "number");
			startActivityForResult(intent, PEOPEL_NUM);
			break;
		case R.id.add_img:
			// A two-item sheet lets the user pick from the gallery, which returns under
			// RESULT_LOAD_IMAGE, or take a photo, which returns under TAKE_PICTURE.
			new ActionSheetDialog(this)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("从相册获取", SheetItemColor.Lan,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Intent intentFromGallery = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(intentFromGallery, RESULT_LOAD_IMAGE);
								}
							}).addSheetItem("拍照", SheetItemColor.Lan,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									photo();
								}
							}).show();
			break;

		}
	}

	// 拍照
	private void photo() {
		// Any exception from starting the camera is printed and ignored, so the form stays as it
		// was.
		try {
			Intent openCameraIntent = new Intent();
			openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			openCameraIntent.addCategory("android.intent.category.DEFAULT");
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 时间选择对话框
	public Dialog createDialog_daytime(final TextView textView) {
		// First step of date picking: a bottom sheet with year, month and day wheels. On OK it
		// opens createDialogtime with the chosen labels and indices, and the text is written to
		// the given TextView only after the second step.
		View v = LayoutInflater.from(this).inflate(
				R.layout.show_time_dialog_select, null);
		dialog_ctime = new Dialog(this, R.style.dialog);
		dialog_ctime.show();
		dialog_ctime.setContentView(v, new LinearLayout.LayoutParams(-1, -2));

		Window window = dialog_ctime.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_out_style);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Stretches the dialog to the full display width so the bottom sheet spans the screen.
		WindowManager.LayoutParams lp = dialog_ctime.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog_ctime.getWindow().setAttributes(lp);

		// Starts from the current year, its months from the current month onward, and the days
		// left in the current month.
		initYearDate();
		initMonthDate(0);
		initDayDate(StringUtil.getYear(), StringUtil.getMonth() + "");

		final WheelView wheel_year = (WheelView) dialog_ctime
				.findViewById(R.id.year_wheel);

		final WheelView wheel_month = (WheelView) dialog_ctime
				.findViewById(R.id.month_wheel);
		final WheelView wheel_day = (WheelView) dialog_ctime
				.findViewById(R.id.day_wheel);

		wheel_year.setVisibleItems(3);
		wheel_year.setViewAdapter(new MyAdapter(m_dialog_ctime_year_list));
		wheel_year.setCurrentItem(0);
		// On a year change the months are rebuilt, with index 0 being this year and index 1 being
		// next year, and the month resets to the first entry. The days are then rebuilt for that
		// first month.
		wheel_year.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				initMonthDate(newValue);
				wheel_month
						.setViewAdapter(new MyAdapter(m_dialog_ctime_month_list));
				wheel_month.setCurrentItem(0);

				// The year number is taken back from its label by removing the 年 suffix.
				int year = Integer.parseInt(m_dialog_ctime_year_list.get(
						wheel_year.getCurrentItem()).replace("年", ""));
				initDayDate(year, m_dialog_ctime_month_list.get(0));
				wheel_day.setViewAdapter(new MyAdapter(m_dialog_ctime_daty_list));
				// For the current year the first month is this month, whose day list begins at
				// today, so index 1 preselects the next day. For next year the list begins at day
				// 1.
				if (newValue == 0) {
					wheel_day.setCurrentItem(1);
				} else {
					wheel_day.setCurrentItem(0);
				}
			}
		});

		wheel_month.setVisibleItems(3);
		wheel_month.setViewAdapter(new MyAdapter(m_dialog_ctime_month_list));
		wheel_month.setCurrentItem(0);
		wheel_month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only two years are offered, so any index other than 0 means next year.
				int year = StringUtil.getYear();
				if (wheel_year.getCurrentItem() != 0) {
					year += 1;
				}
				initDayDate(year, m_dialog_ctime_month_list.get(newValue));
				wheel_day.setViewAdapter(new MyAdapter(m_dialog_ctime_daty_list));
				// Preselects the next day only when the day list starts at today, that is this
				// year and this month.
				if (wheel_year.getCurrentItem() == 0
						&& wheel_month.getCurrentItem() == 0) {
					wheel_day.setCurrentItem(1);
				} else {
					wheel_day.setCurrentItem(0);
				}
			}
		});
		wheel_day.setVisibleItems(3);
		wheel_day.setViewAdapter(new MyAdapter(m_dialog_ctime_daty_list));
		// Matches the start state above: this year and this month, with the list beginning at
		// today, so index 1 is the day after.
		wheel_day.setCurrentItem(1);
		wheel_day.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		});

		RelativeLayout ok_layout = (RelativeLayout) dialog_ctime
				.findViewById(R.id.btn_right);
		ok_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the three labels into a form like <year>年<month>月<day>日. createDialogtime
				// adds the time after it.
				final String date = m_dialog_ctime_year_list.get(wheel_year
						.getCurrentItem())
						+ m_dialog_ctime_month_list.get(wheel_month
								.getCurrentItem())
						+ m_dialog_ctime_daty_list.get(wheel_day
								.getCurrentItem());
				dialog_ctime.dismiss();
				// The indices are passed on so the time dialog can tell whether today was picked.
				createDialogtime(date, textView, wheel_year.getCurrentItem(),
						wheel_month.getCurrentItem(), wheel_day
								.getCurrentItem());
			}
		});
		RelativeLayout cancel_layout = (RelativeLayout) dialog_ctime
				.findViewById(R.id.back_layout);
		cancel_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_ctime.dismiss();
			}
		});

		return dialog_ctime;
	}

	// 时间选择对话框
	public Dialog createDialogtime(final String date, final TextView textView,
			int year_select, int month_select, int day_select) {
		Calendar c = Calendar.getInstance();
		View v = LayoutInflater.from(this).inflate(
				R.layout.show_time_dialog_select, null);
		D_ctime = new Dialog(this, R.style.dialog);
		D_ctime.show();
		D_ctime.setContentView(v, new LinearLayout.LayoutParams(-1, -2));

		Window window = D_ctime.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_out_style);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = D_ctime.getWindow().getAttributes();
		lp.width = display.getWidth();
		D_ctime.getWindow().setAttributes(lp);

		final WheelView wheelView1 = (WheelView) D_ctime
				.findViewById(R.id.year_wheel);
		final WheelView wheelView2 = (WheelView) D_ctime
				.findViewById(R.id.month_wheel);

		int sart_hour = c.get(Calendar.HOUR_OF_DAY);
		final int start_minu = c.get(Calendar.MINUTE);
		// Today means this year, this month and the first day entry, which is today's date. Only
		// then are hours and minutes limited to the time from now on.
		final boolean today = year_select == 0 && month_select == 0 && day_select == 0;

		// Example at 14:37 today: the hours run from 14 to 23 and the minutes from 37 to 59. On
		// any other day both lists start at 0.
		if (today) {
			initHourDate(sart_hour);
			initMinuteDate(start_minu);
			wheelView1.setCurrentItem(0);
			wheelView2.setCurrentItem(0);
		} else {
			initHourDate(0);
			initMinuteDate(0);
			// On other days the wheels are positioned at the current hour and minute, because with
			// the lists starting at 0 each index equals its value.
			wheelView1.setCurrentItem(sart_hour);
			wheelView2.setCurrentItem(start_minu);
		}
		wheelView1.setVisibleItems(3);
		wheelView1.setViewAdapter(new MyAdapter(hour_list));
		wheelView1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only a move onto or off index 0, the current hour, changes which minutes are
				// valid. Example at 14:37: moving to 15时 gives minutes 00 to 59, and moving back
				// to 14时 gives 37 to 59. Moves between other hours keep the full list.
				if (today && (oldValue == 0 || newValue == 0)) {
					initMinuteDate(newValue == 0 ? start_minu : 0);
					wheelView2.setViewAdapter(new MyAdapter(minute_list));
					wheelView2.setCurrentItem(0);
				}
			}
		});

		wheelView2.setVisibleItems(3);
		wheelView2.setViewAdapter(new MyAdapter(minute_list));
		wheelView2.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		});

		final WheelView wheel_day = (WheelView) D_ctime
				.findViewById(R.id.day_wheel);
		wheel_day.setVisibility(View.GONE);

		RelativeLayout ok_layout = (RelativeLayout) D_ctime
				.findViewById(R.id.btn_right);
		ok_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Produces text such as "<date> 09时05分", the same text barRightClick later turns
				// into a timestamp.
				String dtime = date + " "
						+ hour_list.get(wheelView1.getCurrentItem())
						+ minute_list.get(wheelView2.getCurrentItem());
				textView.setText(dtime);
				D_ctime.dismiss();
			}
		});

		RelativeLayout cancel_layout = (RelativeLayout) D_ctime
				.findViewById(R.id.back_layout);
		cancel_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				D_ctime.dismiss();
			}
		});

		return D_ctime;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Reads the small bitmap the camera returns in the "data" extra. The bitmap is shown,
		// written as a JPEG under a new UUID file name in the temp directory, and its size is
		// recorded as width_height, for example "160_120".
		case TAKE_PICTURE:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap photo = (Bitmap) data.getParcelableExtra("data");
					add_img.setImageBitmap(photo);

					String uuid = HubRequestHelper.genUUID();

					String path = FileUtils.getTempPath() + uuid + ".JPG";
					qEvent.setImagePath(path);
					qEvent.setSize(photo.getWidth() + "_" + photo.getHeight());
					saveImage(photo, path);
				} else {
					Toast.makeText(getApplicationContext(), "获取照片失败", Toast.LENGTH_LONG).show();
				}
			}
			break;
		// The gallery Uri is turned into a file path. The full image is decoded only to read its
		// dimensions for the size field and is then recycled, while ImageLoader handles the
		// display.
		case RESULT_LOAD_IMAGE:
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					qEvent.setImagePath(getPath(uri));
					ImageLoader.getInstance().displayImage(
							"file:///" + qEvent.getImagePath(), add_img);
					Bitmap bitmap = BitmapFactory.decodeFile(qEvent
							.getImagePath());
					if (bitmap != null) {
						qEvent.setSize(bitmap.getWidth() + "_" + bitmap.getHeight());
						bitmap.recycle();
					}
				}
			}
			break;
		case PEOPEL_NUM:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String txt = extras.getString("edit_content");
					peoplenum_txt.setText(txt);
				}
			}
			break;
		case EVENT_VENUE:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String txt = extras.getString("edit_content");
					location_edit.setText(txt);
				}
			}
			break;
		// The map result always sets the address and coordinates, with missing coordinates
		// defaulting to 0. The venue name is filled from the map's location only when the user has
		// not typed one.
		case MAP_ADDPRSS:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String location = extras.getString("KEY_LOCATION");
					String address = extras.getString("KEY_ADDRESS");
					lat = extras.getDouble("KEY_LAT", 0);
					lng = extras.getDouble("KEY_LNG", 0);
					address_txt.setText(address);
					if (location_edit.getText().toString().length()==0) {
						location_edit.setText(location);
					}
					qEvent.setLat(lat);
					qEvent.setLong(lng);
				}
			}
			break;
		// The raw reply is kept in eventValues for saving, and only the label changes. Example:
		// "50" shows as "50 金币", while "" or "0" shows the no-fee label.
		case EVENT_MONERY:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String txt = extras.getString("edit_content");
					if (txt.equals("")||txt.equals("0")) {
						eventValues = txt;
						txt = "无报名费";
					}else {
						eventValues = txt;
						txt = txt + " 金币";
					}
					event_monery_txt.setText(txt);
				}
			}
			break;
		default:
			break;
		}
	}

	// 保存图片到文件路径
	public static void saveImage(Bitmap photo, String spath) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(spath, false));
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public String getPath(Uri uri) {
		String path = null;
		boolean after44 = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? true : false;
		if (uri.toString().startsWith("content://") || !after44) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		} else {
			uri.getAuthority();
			// A document id like "image:1234" is split into the type and the numeric row id. The
			// id is appended to the images or video content Uri and resolved by
			// FileUtils.queryAbsolutePath.
			String[] divide = DocumentsContract.getDocumentId(uri).split(":");
			String scheme = divide[0];
			Uri contentUri = null;
			if ("image".equals(scheme)) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if ("video".equals(scheme)) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			}
			contentUri = ContentUris.withAppendedId(contentUri,
					Long.parseLong(divide[1]));
			path = FileUtils.queryAbsolutePath(this, contentUri);
		}
		return path;
	}

	/**
	 * Keeps the description counter in the form <length>/1000, using the sequence captured in
	 * beforeTextChanged.
	 */
	class MyTextWatcher implements TextWatcher {
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			campaign_content_num.setText(temp.length() + "/1000");
		}
	}

	/**
	 * Wheel adapter over one of the label lists. It inflates a new item view for each position and
	 * does not reuse the recycled view passed in.
	 */
	private class MyAdapter extends AbstractWheelAdapter {
		List<String> selete_List;

		public MyAdapter(List<String> selete_List) {
			this.selete_List = selete_List;
		}

		@Override
		public View getItem(int arg0, View arg1, ViewGroup arg2) {
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.wheel_select_top_item, null);
			TextView txt = (TextView) layout
					.findViewById(R.id.txt_market_seletec_top_item);
			String item = selete_List.get(arg0);
			txt.setText(item);
			return layout;
		}

		@Override
		public int getItemsCount() {
			return selete_List != null ? selete_List.size() : 0;
		}
	}

	@Override
	protected boolean shouldBack() {
		if (hasInput()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("提示");
			alert.setMessage("是否放弃发布？填写的内容将不做保存");
			alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SendEventActivity.this.finish();
				}
			});
			alert.setNegativeButton("否", null).show();
			return false;
		}

		return true;
	}

	/**
	 * Only these six text fields count as input. A people count, fee or image alone does not
	 * trigger the confirm dialog.
	 */
	private boolean hasInput() {

		return !TextUtils.isEmpty(campaign_title.getText().toString())
				|| !TextUtils.isEmpty(start_time_txt.getText().toString())
				|| !TextUtils.isEmpty(end_time_txt.getText().toString())
				|| !TextUtils.isEmpty(location_edit.getText().toString())
				|| !TextUtils.isEmpty(address_txt.getText().toString())
				|| !TextUtils.isEmpty(campaign_content.getText().toString())
				;
	}

	/**
	 * Always exactly two entries, this year and next year, which the wheel listeners rely on.
	 */
	private void initYearDate() {
		m_dialog_ctime_year_list.clear();
		int year = StringUtil.getYear();
		m_dialog_ctime_year_list.add(year + "年");
		m_dialog_ctime_year_list.add(year + 1 + "年");
	}

	/**
	 * Index 0 gives the remaining months of this year, for example from 10月 to 12月 in October.
	 * Index 1 gives all twelve months. Any other value leaves the list empty.
	 */
	private void initMonthDate(int newValue) {
		m_dialog_ctime_month_list.clear();
		if (newValue == 0) {
			int month = StringUtil.getMonth();
			for (int i = month; i <= 12; i++) {
				m_dialog_ctime_month_list.add(i + "月");
			}
		} else if (newValue == 1) {
			for (int i = 1; i <= 12; i++) {
				m_dialog_ctime_month_list.add(i + "月");
			}
		}
	}

	/**
	 * nmonth is a label like "3月", and the suffix is removed before parsing. The list starts at
	 * today's day when year and month are the current ones, otherwise at 1, and ends at the count
	 * StringUtil.printfWeeks returns for "year-month".
	 */
	private void initDayDate(int year, String nmonth) {
		int Nowyear = StringUtil.getYear();
		int Nmonth = StringUtil.getMonth();
		int month = Integer.parseInt(nmonth.replace("月", ""));
		int day = 1;
		if (Nowyear == year && Nmonth == month) {
			day = StringUtil.getDay();
		}
		// The list is cleared only after the day count is obtained, so if that call throws the
		// previous days stay in place.
		try {
			int days_num = StringUtil.printfWeeks(year + "-" + month);
			m_dialog_ctime_daty_list.clear();
			for (int i = day; i <= days_num; i++) {
				m_dialog_ctime_daty_list.add(i + "日");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hours from startnum to 23, padded to two digits, so 7 becomes "07时".
	 */
	private void initHourDate(int startnum) {
		hour_list.clear();
		for (int i = startnum; i <= 23; i++) {
			if (i < 10) {
				hour_list.add("0" + i + "时");
			} else {
				hour_list.add(i + "时");
			}
		}
	}

	/**
	 * Minutes from startnum to 59, padded the same way, so 5 becomes "05分".
	 */
	private void initMinuteDate(int startnum) {
		minute_list.clear();
		for (int i = startnum; i <= 59; i++) {
			if (i < 10) {
				minute_list.add("0" + i + "分");
			} else {
				minute_list.add(i + "分");
			}
		}
	}

	/**
	 * Request codes for the camera and gallery intents, checked in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;// 拍照
	private static final int RESULT_LOAD_IMAGE = 1;// 从相册获取图片
}
