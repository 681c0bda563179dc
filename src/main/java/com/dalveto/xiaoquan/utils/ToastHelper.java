/*
 * Turns numeric error and status codes from elsewhere in the app into Chinese user-facing messages
 * and shows them. The String and no-argument overloads both lead into show(Context, int). That
 * method picks a message in one large switch, then either toasts it or, for code 555 on an
 * Activity, opens a non-cancelable upgrade dialog. The static inUpdating flag is shared by every
 * call, so only one upgrade dialog is up at a time. It is set when the dialog opens and cleared
 * from the dialog's button handler.
 */
package com.dalveto.xiaoquan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 错误代码错误信息解析器。
 */
public class ToastHelper {

	/**
	 * String forms of negative codes, meant for show(Context, String); each parses to a case in
	 * the switch, e.g. DB_ADD_SPACE_LIST_ERROR_CODE becomes -10001, which shares its message with
	 * -10000.
	 */
	public static final String DB_DELETE_SPACE_ERROR_CODE = "-10000";// 删除数据出错的代码
	public static final String DB_ADD_SPACE_LIST_ERROR_CODE = "-10001";// 插入圈子信息出错
	public static final String CODE_INSERT_SPACE_MEMBER_TO_DB_ERROR = "-10002";// 插入成员信息出错
	public static final String CODE_UPDATE_MEMBER_INFO_IN_SPACE_ERROR = "-10003";// 更新成员信息出错
	public static final String CODE_GET_SPACE_INFO_BY_SPACE_ID_ERROR = "-10004";// 获取圈子信息错误

	/**
	 * Shared by all calls: true while an upgrade dialog is showing, so repeated 555 codes do not
	 * stack dialogs.
	 */
	public static Boolean inUpdating = false;

	/**
	 * 错误信息代码获取
	 * 
	 * @param ctx
	 * @param errorCode
	 */
	public static void show(Context ctx, String errorCode) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric text, so callers
		// must pass a decimal code; "-10004" becomes -10004 and shows the
		// failed-to-get-circle-info message.
		show(ctx, Integer.parseInt(errorCode));
	}

	/**
	 * 错误信息代码获取
	 * 
	 * @param ctx
	 */
	public static void show(Context ctx) {
		// -200 has no case in the switch, so this overload shows the default generic network-error
		// text.
		show(ctx, -200);
	}

	/**
	 * 实际错误代码
	 * 
	 * @param ctx
	 * @param errorCode
	 * 
	 */
	public static void show(final Context ctx, int errorCode) {
		// Every branch, default included, assigns msg, so it is definitely set after the switch.
		String msg;
		// The switch only looks up text; nothing here throws. Many distinct codes map to the same
		// generic network-failure message, and some pairs (-10005 and 10005, 10011 and 10016,
		// 10025 and 10083) share wording, so the shown text alone does not identify the code.
		switch (errorCode) {
		case -10005:
			msg = "不满足提现条件";
			break;
		case -10004:
			msg = "获取圈子信息失败";
			break;
		case -10003:
			msg = "获取成员信息失败";
			break;
		case -10002:
			msg = "获取成员列表失败";
			break;
		case -10001:
		// -10001 has no body of its own and falls through to share this message with -10000.
		case -10000:
			msg = "获取圈子列表失败";
			break;
		case -2:
			msg = "网络连接失败，请稍候重试";
			break;
		case -1:
			msg = "网络连接失败，请稍候重试";
			break;
		case 200:
			msg = "操作成功";
			break;
		case 333:
			msg = "网络连接失败，请稍候重试";
			break;
		case 444:
			msg = "网络连接失败，请稍候重试";
			break;

		case 555:// 需要更新版本
			msg = "您的APP版本过低，请更新至最新版";
			break;

		case 666:// 版本不匹配
			msg = "您的APP版本不匹配，请先卸载，再到小圈官网下载新版本";
			break;

		case 777:
			msg = "网络连接失败，请稍候重试";
			break;
		case 911:// 服务器维护
			msg = "服务器维护中，请稍候重试";
			break;
		case 9999:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10000:
			msg = "部分内容只能填数字";
			break;
		case 10001:
			msg = "部分内容为必填项";
			break;
		case 10002:
			msg = "部分输入内容无效";
			break;
		case 10003:
			msg = "没有找到图片";
			break;
		case 10004:
			msg = "图片上传失败";
			break;
		case 10005:
			msg = "不满足提现条件";
			break;
		case 10006:
			msg = "用户已退出此圈";
			break;
		case 10007:
			msg = "已加入此圈子";
			break;
		case 10008:
			msg = "抱歉，圈子已不存在";
			break;
		case 10009:
			msg = "您的加入申请正在审核中";
			break;
		case 10010:
			msg = "抱歉，该账户不存在";
			break;
		case 10011:
			msg = "抱歉，用户已退出圈子";
			break;
		case 10012:
			msg = "抱歉，您没有权限做此操作";
			break;
		case 10013:
			msg = "已点赞";
			break;
		case 10014:
			msg = "已踩";
			break;
		case 10015:
			msg = "抱歉，未能加入圈子，可再次申请";
			break;
		case 10016:
			msg = "抱歉，用户已退出圈子";
			break;
		case 10017:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10018:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10019:
			msg = "抱歉，该内容已被删除";
			break;
		case 10020:
			msg = "抱歉，转发不成功，请重试";
			break;
		case 10021:
			msg = "不能自己回复自己";
			break;
		case 10022:
			msg = "不能发布空白内容";
			break;
		case 10023:
			msg = "修改密码两次输入不同";
			break;
		case 10024:
			msg = "密码错误，请重试";
			break;
		case 10025:
			msg = "账号已存在，请尝试登录";
			break;
		case 10026:
			msg = "密码更新失败，请重试";
			break;
		case 10027:
			msg = "账户创建失败，请重试";
			break;
		case 10028:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10029:
			msg = "验证码输入错误，请重试";
			break;
		case 10030:
			msg = "登录过期，请重新登录";
			break;
		case 10031:
			msg = "订单查询至少填写一个订单号";
			break;
		case 10032:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10033:
			msg = "删除失败，请重试";
			break;
		case 10034:
			msg = "密码长度需在6到16位之间";
			break;
		case 10035:
			msg = "密码不能输入中文";
			break;
		case 10036:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10037:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10038:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10039:
			msg = "私密圈子无法更改为公开圈子";
			break;
		case 10040:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10041:
			msg = "原圈主在7天内可收回圈子，再此期间圈子无法再被移交";
			break;
		case 10042:
			msg = "抱歉，已超过拿回圈子的7天有效期";
			break;
		case 10043:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10044:
			msg = "抱歉，该内容已被删除";
			break;
		case 10045:
			msg = "圈子Option不匹配";
			break;
		case 10046:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10047:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10048:
			msg = "抱歉，该内容已被删除";
			break;
		case 10049:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10050:
			msg = "抱歉，该内容已被删除";
			break;
		case 10051:
			msg = "不能重复投票";
			break;
		case 10052:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10053:
			msg = "用户不能操作这个投票选项";
			break;
		case 10054:
			msg = "圈子权限设置不能设置此选项";
			break;
		case 10055:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10056:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10057:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10058:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10059:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10060:
			msg = "抱歉，您没有权限做此操作";
			break;
		case 10061:
			msg = "无相关通知类型";
			break;
		case 10062:
			msg = "同意加入圈子失败";
			break;
		case 10063:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10064:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10065:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10066:
			msg = "手机号格式不正确，请检查是否有误";
			break;
		case 10067:
			msg = "不能开除自己";
			break;
		case 10068:
			msg = "抱歉，您已被拒绝加入该圈子";
			break;
		case 10069:
			msg = "仍有其他成员时无法删除圈子";
			break;
		case 10070:
			msg = "无法开除管理员，需先将其修改为普通成员";
			break;
		case 10071:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10072:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10073:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10074:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10075:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10076:
			msg = "抱歉，该内容已被删除";
			break;
		case 10077:
			msg = "支付过程有误，请尝试重新购买";
			break;
		case 10078:
			msg = "支付过程有误，请尝试重新购买";
			break;
		case 10079:
			msg = "支付过程有误，请尝试重新购买";
			break;
		case 10080:
			msg = "支付不成功，请重试";
			break;
		case 10081:
			msg = "销毁token用户身份不匹配";
			break;
		case 10082:
			msg = "版本格式错误";
			break;
		case 10083:
			msg = "账号已存在，请尝试登录";
			break;
		case 10084:
			msg = "插入的版本信息重复了";
			break;
		case 10085:
			msg = "版本情况竟然为空！！！快点告诉老板，看我不打死你！";
			break;
		case 10086:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10087:
			msg = "图片上传失败，请重试";
			break;
		case 10088:
			msg = "请至少上传一张图片";
			break;
		case 10089:
			msg = "配置密码错误";
			break;
		case 10090:
			msg = "网络连接失败，请稍候重试";
			break;
		case 10091:
			msg = "抱歉，圈子人数已满，可搜索其他同类圈子";
			break;
		case 10092:
			msg = "抱歉，输入的内容过长";
			break;
		case 10093:
			msg = "发起人已关闭投票";
			break;
		case 10094:
			msg = "验证短信发送失败，请重试";
			break;
		case 10095:
			msg = "图片视频最多添加18份，请适当减少文件数";
			break;
		case 10096:
			msg = "用户没有提交加入圈子";
			break;
		case 10097:
			msg = "不能获取操作记录";
			break;
		case 10098:
			msg = "你已达到单日创建圈子的上限";
			break;
		case 10099:
			msg = "你已达到单日发帖次数上限";
			break;
		case 10100:
			msg = "你已达到单日回复次数上限";
			break;
		case 10101:
			msg = "你已达到单日上传图片的上限";
			break;
		case 10102:
			msg = "口令日访问量超过上限";
			break;
		case 10103:
			msg = "口令生成失败";
			break;
		case 10104:
			msg = "口令无效";
			break;
		case 10105:
			msg = "名称设定不符合(中英文空格)格式";
			break;
		case 10106:
			msg = "进圈时邀请人不能邀请自己";
			break;
		case 10107:
			msg = "生成订单失败";
			break;
		case 10108:
			msg = "更新订单失败";
			break;
		case 10109:
			msg = "金币不足";
			break;
		case 10110:
			msg = "发送礼物失败";
			break;
		case 10111:
			msg = "送礼记录不存在";
			break;
		case 10112:
			msg = "圈子总量超过上限";
			break;
		case 10113:
			msg = "圈子信息获取失败";
			break;
		case 10121:
			msg = "成员名不能重复";
			break;
		case 10125:
			msg = "每日发布公告贴超过上限";
			break;
		case 10126:
			msg = "加入的圈子超过上限";
			break;
		case 10127:
			msg = "隐私圈子不能被关注";
			break;
		case 10128:
			msg = "关注圈子失败";
			break;
		case 10129:
			msg = "更新圈子关注失败";
			break;
		case 10130:
			msg = "无法关注此圈子";
			break;
		case 10131:
			msg = "帖子已经是公告贴";
			break;
		case 10132:
			msg = "活动结束时间不能早于开始时间";
			break;
		case 10133:
			msg = "活动设定最大人数不能为1";
			break;
		case 10134:
			msg = "新增活动错误";
			break;
		case 10135:
			msg = "转发贴不能设置公告贴";
			break;
		case 10136:
			msg = "活动不存在";
			break;
		case 10137:
			msg = "新增报名错误";
			break;
		case 10138:
			msg = "已经报名";
			break;
		case 10139:
			msg = "活动结束时间不得小于当前时间";
			break;
		case 10140:
			msg = "活动报名已经结束";
			break;
		case 10141:
			msg = "更新活动报名错误";
			break;
		case 10142:
			msg = "更新活动信息错误";
			break;
		case 10143:
			msg = "活动还未开始";
			break;
		case 10144:
			msg = "活动已经开始";
			break;
		case 10145:
			msg = "订单无效";
			break;
		case 10146:
			msg = "用户不能报名活动";
			break;
		case 10147:
			msg = "活动报名已满";
			break;
		case 10148:
			msg = "用户操作太频繁";
			break;
		case 10149:
			msg = "活动开始时间不得小于当前时间";
			break;
		case 10150:
			msg = "每次更改比率值5%的整数倍";
			break;
		case 10151:
			msg = "距上次修改抽成比例未满72小时";
			break;
		case 10152:
			msg = "发送宝箱失败";
			break;
		case 10153:
			msg = "获取宝箱失败";
			break;
		case 10154:
			msg = "宝箱不存在";
			break;
		case 10155:
			msg = "宝箱已经失效";
			break;
		case 10156:
			msg = "不能重复抢宝箱";
			break;
		case 10157:
			msg = "提现失败";
			break;
		case 10158:
			msg = "头衔包含敏感称呼";
			break;
		case 10159:
			msg = "名称设定不符合（中文英文数字）格式";
			break;
		case 10160:
			msg = "今日短信请求查过规定上限，请明日再操作";
			break;
		case 10161:
			msg = "提现金额不得少于2000元宝";
			break;
		case 10162:
			msg = "每周只能星期一提现";
			break;
		case 10163:
			msg = "一周仅能提现一次";
			break;
		case 10164:
			msg = "圈子不允许加入";
			break;
		case 10165:
			msg = "元宝提现数目错误";
			break;
		case 10166:
			msg = "你的加圈申请已提交，请等待审核";
			break;
		case 10167:
			msg = "报名费用超出限定范围0~99999";
			break;
		case 10168:
			msg = "报名费不匹配";
			break;
		case 10169:
			msg = "用户已经取消过报名";
			break;
		case 10170:
			msg = "总金额不在10~50000范围内";
			break;
		case 10171:
			msg = "份数不得大于本聊天人数";
			break;
		case 10172:
			msg = "单份数额不得大于2000";
			break;
		case 10173:
			msg = "会话用户集不能为空";
			break;
		case 10174:
			msg = "宝箱抽签总类超出上限10";
			break;
		case 10175:
			msg = "用户不在此会话中";
			break;
		case 10178:
			msg = "宝箱已经过期";
			break;
		// Any code without a case, including -200 from the one-argument overload, ends up here.
		default:
			msg = "网络连接错误";
			break;
		}
		// Only code 555 with an Activity context gets the dialog, since AlertDialog.Builder needs
		// an Activity window; 555 with any other non-null Context goes to the else branch and is
		// toasted with its outdated-version message.
		if (errorCode == 555 && ctx instanceof Activity) {
			// 版本过低时在界面上弹出升级对话框，其他情况只提示
			if (ctx instanceof Activity) {
				// The check and set of inUpdating happen inside this synchronized block, so a 555
				// that arrives while a dialog is already up shows nothing at all, neither dialog
				// nor toast.
				synchronized (inUpdating) {
					if (!inUpdating) {
						inUpdating = true;
						// The dialog's text is fixed here; the msg chosen by the switch is not
						// used on this path.
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setMessage("版本过低,需要升级!");
						builder.setTitle("提示");
						builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Starts the package download through UpdateManager with a fixed
								// download address; false is passed straight to
								// showDownloadDialog.
								UpdateManager mUpdateApkManager = new UpdateManager(ctx, "新版本", "http://download.example/dl/client.apk", null);
								mUpdateApkManager.showDownloadDialog(false);
								dialog.dismiss();
								// Clearing the flag re-enables the dialog for later 555 codes;
								// this is the only place it is reset to false.
								inUpdating = false;
							}
						});
						// Non-cancelable, so the back key or an outside touch cannot close the
						// dialog and leave inUpdating stuck at true; the button is the way out and
						// the path that clears the flag.
						builder.setCancelable(false);
						builder.create().show();
					}
				}
			}
		} else {
			// A null context shows nothing for any code, including 555, because instanceof is
			// false for null and this guard then skips the toast.
			if (ctx != null) {
				// Short-duration toast with the message picked by the switch, e.g. code 10109
				// shows the not-enough-gold text.
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
