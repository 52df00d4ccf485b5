/*
 * Sends teacher messages and keeps a local SQLite table of saved titles. A send starts in send,
 * which shows the dialog and uploads the photo if there is one, then uploadVoice uploads the
 * recording if there is one, serializes the content to JSON and calls submitForm. submitForm
 * routes the JSON to sendMsg, sendTeacherMsg or sendFamilyMsg by type. The build* helpers produce
 * the "ids|names" strings that submitForm and saveMessageIntoDataBase split on the pipe.
 * saveMessageIntoDataBase reads contentStr, so it must run after a submit has set it, and
 * finishDao must come last.
 */
package com.telnovik.teacher.biz;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.telnovik.teacher.bean.Contact;
import com.telnovik.teacher.bean.Function;
import com.telnovik.teacher.bean.HighLightDb;
import com.telnovik.teacher.bean.Message;
import com.telnovik.teacher.bean.MessageContent;
import com.telnovik.teacher.bean.Teacher;
import com.telnovik.teacher.bean.UploadEntity;
import com.telnovik.teacher.bean.User;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.dao.SqliteHelper;
import com.telnovik.teacher.group.bean.StudentItems;
import com.telnovik.teacher.group.bean.Studentgroup;
import com.telnovik.teacher.group.bean.Studentlist;
import com.telnovik.teacher.json.GsonParser;
import com.telnovik.teacher.net.AsyncDataLoader;
import com.telnovik.teacher.net.AsyncDataLoader.ICallBackData;
import com.telnovik.teacher.net.NetUtility;
import com.telnovik.teacher.net.OnUploadListener;
import com.telnovik.teacher.utils.DateUtil;
import com.telnovik.teacher.utils.LogUtil;
import com.telnovik.teacher.utils.ResultCode;
import com.telnovik.teacher.utils.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PublishBiz {
	private Context context;
	private SqliteHelper helper;
	/**
	 * Raw ORMLite DAO for HighLightDb rows, taken from the helper in the constructor; finishDao
	 * sets it to null, so the database methods only work before that call.
	 */
	private Dao dao;
	private ProgressDialog loadingDialog;
	private PreferencesHelper helperPres;
	/**
	 * Last JSON message body, written by uploadVoice and submitForm and read later by
	 * saveMessageIntoDataBase; it stays null until one of those has run.
	 */
	private String contentStr;

	/**
	 * 发布
	 * 
	 * @param context
	 * @param loadingDialog
	 */
	public PublishBiz(Context context, ProgressDialog loadingDialog) {

		this.context = context;
		this.loadingDialog = loadingDialog;
		// The helper and DAO are opened once per instance and closed only by finishDao.
		this.helper = new SqliteHelper(context);
		this.dao = helper.getHighLightDao();
		this.helperPres = new PreferencesHelper(context);
	}

	/**
	 * 添加 1.
	 * 
	 * @param title
	 */
	public void insertTitleToDataBase(String title) {

		HighLightDb hightLight = new HighLightDb();
		hightLight.setTitle(title);

		try {
			// A failed insert is only printed, so the caller cannot tell whether the row was
			// stored.
			dao.create(hightLight);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询全部 2. 出错时返回null
	 */
	public List<HighLightDb> getAllData() {
		List<HighLightDb> data = null;
		try {
			// On SQLException the method returns null rather than an empty list, so callers must
			// check for null.
			data = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 根据标题模糊查询 : 3. select * from highlightDb where title like '%key%'
	 * 
	 * @param key
	 * @return
	 */
	public List<HighLightDb> getDataByTitle(String key) {

		List<HighLightDb> matches = new ArrayList<HighLightDb>();

		try {
			// The key is wrapped in % wildcards and passed as a bound parameter, so "ab" matches
			// "xabz"; a null key becomes the text "%null%".
			GenericRawResults<String[]> results = dao.queryRaw("select * from highlightDb where title like ?", "%" + key + "%");
			if (results != null) {
				for (String[] resultArray : results) {
					HighLightDb db = new HighLightDb();
					// Assumes the table's columns come back with the title first and the numeric
					// id second; a non-numeric second column throws NumberFormatException, which
					// is not caught here.
					db.set_id(Integer.parseInt(resultArray[1]));
					db.setTitle(resultArray[0]);
					matches.add(db);
				}
			}} catch (SQLException e) {
			e.printStackTrace();
		}
		return matches;
	}

	/**
	 * 发送家长消息: 单个或多个 SendFamilyMsg
	 * 
	 * @param ids
	 * @param content
	 */
	public void sendFamilyMsg(String ids, String content, int firstResultIte,
			boolean showToastFlag, ICallBackData callBack) {

		// The list order (ids, then content) is the argument order passed to the loader for the
		// "sendFamilyMsg" call.
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(ids);
		paramList.add(content);
		AsyncDataLoader dataLoader = new AsyncDataLoader();
		// The loader is started before the waiting flag and callback are set on it.
		dataLoader.execute(context, "sendFamilyMsg", paramList, firstResultIte);
		dataLoader.setShowWaitingFlag(showToastFlag);
		dataLoader.setCallBack(callBack);
	}

	/**
	 * 发送学生消息: 发送者为老师，接收者为学生 SendMsg
	 * 
	 * @param Classid
	 *            班级id串
	 * @param Users
	 *            接收者的id串
	 * @param Content
	 *            要发送的内容
	 */
	public void sendMsg(String Classid, String Users, String FunctionId,
			String Content, int firstResultItem, boolean showToastFlag,
			ICallBackData callBack) {

		// Order here is class ids, user ids, function id, content, matching the "sendMsg" call;
		// submitForm leaves one of the first two empty.
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(Classid);
		paramList.add(Users);
		paramList.add(FunctionId);
		paramList.add(Content);
		AsyncDataLoader dataLoader = new AsyncDataLoader();
		dataLoader.execute(context, "sendMsg", paramList, firstResultItem);
		dataLoader.setShowWaitingFlag(showToastFlag);
		dataLoader.setCallBack(callBack);
	}

	/**
	 * 发送老师消息 SendTeacherMsg
	 * 
	 * @param Users
	 * @param FunctionId
	 * @param Content
	 * @param firstResultItem
	 * @param showToastFlag
	 * @param callBack
	 */

	public void sendTeacherMsg(String Users, String FunctionId, String Content,
			int firstResultItem, boolean showToastFlag, ICallBackData callBack) {

		// Order is user ids, function id, content for the "sendTeacherMsg" call.
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(Users);
		paramList.add(FunctionId);
		paramList.add(Content);
		AsyncDataLoader dataLoader = new AsyncDataLoader();
		dataLoader.execute(context, "sendTeacherMsg", paramList,
				firstResultItem);
		dataLoader.setShowWaitingFlag(showToastFlag);
		dataLoader.setCallBack(callBack);
	}

	/**
	 * 将List中所有的学生id,字符串化 拼接成需要的格式 效果: id1,id2...|name1,name2...
	 * 
	 * @param list
	 * @return
	 */
	public String buildStudentId(List<Studentlist> list) {

		// Ids and names build in parallel so the result is "ids|names", e.g. Sid 3 "Li" and Sid 7
		// "Wang" give "3,7|Li,Wang"; a null or empty list gives "".
		StringBuilder builder = new StringBuilder();
		StringBuilder nameBuilder = new StringBuilder();

		if (list != null && list.size() > 0) {
			for (Studentlist stuList : list) {
				builder.append(stuList.Sid).append(",");
				nameBuilder.append(stuList.Sname).append(",");
			}
			// Removes the trailing comma left by the loop; the non-empty check above guarantees
			// there is one.
			builder.deleteCharAt(builder.length() - 1);
			nameBuilder.deleteCharAt(nameBuilder.length() - 1);
			builder.append("|").append(nameBuilder);
		}
		return builder.toString();
	}

	/**
	 * 将List<StudentItems>中所有班级的id,以字符串化 拼接选择的班级id
	 * 
	 * @param list
	 * @return
	 */
	public String buildSelectedClassId(List<StudentItems> list) {

		StringBuilder builder = new StringBuilder();
		StringBuilder nameBuilder = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (StudentItems stu : list) {
				// Same "ids|names" format, using class ids and class names.
				builder.append(stu.Classid).append(",");
				nameBuilder.append(stu.Classname).append(",");
			}
			if (builder.length() > 0) {
				// 删除最后的一个逗号
				builder.deleteCharAt(builder.length() - 1);
				nameBuilder.deleteCharAt(nameBuilder.length() - 1);
				builder.append("|").append(nameBuilder);
			}
		}

		return builder.toString();
	}

	/**
	 * 将List<Contact>中所有的家长id,以字符串化 拼接选择的家长id
	 * 
	 * @param list
	 * @return
	 */
	public String buildContactIds(List<Contact> list) {
		StringBuilder builder = new StringBuilder();
		StringBuilder nameBuilder = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (Contact stu : list) {
				// Contacts are identified by mobile number, so the id part is a comma-separated
				// list of phone numbers.
				builder.append(stu.getMobile()).append(",");
				nameBuilder.append(stu.getDisplayName()).append(",");
			}
			if (builder.length() > 0) {
				// 删除最后的一个逗号
				builder.deleteCharAt(builder.length() - 1);
				nameBuilder.deleteCharAt(nameBuilder.length() - 1);
				builder.append("|").append(nameBuilder);
			}
		}
		return builder.toString();
	}

	/**
	 * 将List<Studentlist>中所有的学生id,以字符串化 拼接选择的学生id
	 * 
	 * @param list
	 * @return
	 */
	public String buildSelectedStudentId(List<Studentlist> list) {
		StringBuilder builder = new StringBuilder();
		StringBuilder nameBuilder = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (Studentlist stu : list) {
				builder.append(stu.Sid).append(",");
				nameBuilder.append(stu.Sname).append(",");
			}
			if (builder.length() > 0) {
				// 删除最后的一个逗号
				builder.deleteCharAt(builder.length() - 1);
				nameBuilder.deleteCharAt(nameBuilder.length() - 1);
				builder.append("|").append(nameBuilder);
			}
		}
		return builder.toString();
	}

	/**
	 * 将List<Studentgroup>中所有分组的Studentlist的Sid and Sname,以字符串化 拼接成id1,id2...|name1,name2...
	 * 
	 * @param groups
	 * @return
	 */
	public String buildGroupUserId(List<Studentgroup> groups) {

		StringBuilder builder = new StringBuilder();
		StringBuilder nameBuilder = new StringBuilder();
		if (groups != null && groups.size() > 0) {
			// Flattens groups → items → students; groups or items with null or empty lists add
			// nothing.
			for (Studentgroup group : groups) {

				if (group.Items != null && group.Items.size() > 0) {
					for (StudentItems stu : group.Items) {
						if (stu.Studentlist != null
								&& stu.Studentlist.size() > 0) {
							for (Studentlist stuList : stu.Studentlist) {
								builder.append(stuList.Sid).append(",");
								nameBuilder.append(stuList.Sname).append(",");
							}
						}
					}
				}

			}
			// Needed because every group can be empty even when the list is not; deleteCharAt(-1)
			// on an empty builder would throw.
			if (builder.length() > 0) {
				// 删除最后的一个逗号
				builder.deleteCharAt(builder.length() - 1);
				nameBuilder.deleteCharAt(nameBuilder.length() - 1);
				builder.append("|").append(nameBuilder);
			}

		}
		return builder.toString();
	}

	/**
	 * 组成选中的用户 id串
	 * 
	 * @param list
	 * @return
	 */
	public String buildSelectedUserId(List<User> list) {

		StringBuilder builder = new StringBuilder();
		StringBuilder nameBuilder = new StringBuilder();

		if (list != null && list.size() > 0) {
			for (User stu : list) {
				// Only checked users are included, so a non-empty list with nothing checked still
				// returns "".
				if (stu.isCheck()) {
					builder.append(stu.getUid()).append(",");
					nameBuilder.append(stu.getUname()).append(",");
				}
			}
			if (builder.length() > 0) {
				// 删除最后的一个逗号
				builder.deleteCharAt(builder.length() - 1);
				nameBuilder.deleteCharAt(nameBuilder.length() - 1);
				builder.append("|").append(nameBuilder);
			}
		}
		return builder.toString();
	}

	/**
	 * 组成选中的老师id串
	 * 
	 * @param list
	 * @return
	 */
	public String buildSelectedTeacherId(List<Teacher> list) {

		StringBuilder builder = new StringBuilder();
		StringBuilder nameBuilder = new StringBuilder();

		if (list != null && list.size() > 0) {
			for (Teacher teacher : list) {
				// Same rule as for users: unchecked teachers are skipped, and the length check
				// below covers the case where none are checked.
				if (teacher.isCheck()) {
					builder.append(teacher.Tid).append(",");
					nameBuilder.append(teacher.Tname).append(",");
				}
			}
			if (builder.length() > 0) {
				// 删除最后的一个逗号
				builder.deleteCharAt(builder.length() - 1);
				nameBuilder.deleteCharAt(nameBuilder.length() - 1);
				builder.append("|").append(nameBuilder);
			}
		}
		return builder.toString();
	}

	/**
	 * 发送消息总和 先上传图片，录音文件
	 * 
	 * @param ids
	 *            接收者的id串
	 * @param content
	 *            要发送的内容
	 */
	public void send(final String ids, final MessageContent content,
			final String FunctionId, final int firstResultItem,
			final ICallBackData callBack, final int type, final int index) {

		// The dialog is dismissed here only on an upload failure; the success path leaves it to
		// the callback side.
		loadingDialog.show();
		// 需要上传的url

		String url = helperPres.getString("login_url", "")
				+ "?ac=upfile";

		// The upload address is the stored "login_url" preference plus "?ac=upfile"; with no
		// stored value the address is just the query.
		String picPath = content.getPhotourl();
		// 判断保存图片的路径是否为空，不为空，则进行图片保存操作
		if (!TextUtils.isEmpty(picPath)) {

			// 上传图片
			NetUtility.setUploadURL(url);
			// NetUtility's upload URL is static state, so it is set right before each upload.
			NetUtility.upload(picPath, new OnUploadListener() {

				@Override
				public void onProgressUpdate(long current, long length) {

				}

				@Override
				public void onPreExecute() {

					LogUtil.info("json2", url + " dddd");
					loadingDialog.setMessage("正在上传图片文件...");
				}

				@Override
				public void onPostExecute(UploadEntity result) {
					// A null result or result code throws into the catch below, which is handled
					// the same as a failed upload.
					try {
						LogUtil.info("json", "上传图片完毕, "
								+ result.getMessage());

						// A null entity or result code throws into the catch below, which is
						// handled the same as a failed upload.
						if (result.getResult().equals(ResultCode.RESULT_OK)) {
							// 上传图片成功
							content.setPhotourl(result.getFileurl());

							// 上传录音文件
							uploadVoice(ids, content, FunctionId,
									firstResultItem, callBack, type, index);
						} else {
							// 失败
							loadingDialog.dismiss();
							// On failure the chain stops, so neither the voice upload nor the
							// submit happens.
							ToastUtil.showMessage(context,
									"上传图片失败，请重试..网络不稳定");
						}
					} catch (Exception e) {
						// 失败
						loadingDialog.dismiss();
						ToastUtil.showMessage(context,
								"上传图片失败，请重试..网络不稳定");
					}
				}
			});
		} else {
			// 上传录音文件
			uploadVoice(ids, content, FunctionId, firstResultItem, callBack,
					type, index);
		}
	}

	/**
	 * 上传录音文件
	 * 
	 * @param ids
	 *            接收者id串
	 * @param content
	 *            发送内容
	 * @param FunctionId
	 *            功能id
	 * @param firstResultItem
	 * @param callBack
	 */
	private void uploadVoice(final String ids, final MessageContent content,
			final String FunctionId, final int firstResultItem,
			final ICallBackData callBack, final int type, final int index) {

		// Runs after a successful photo upload or when there was no photo, so the content may
		// already hold the server photo URL.
		String voicePath = content.getVoiceurl();

		// 判断保存录音的路径是否为空，不为空，则进行录音保存操作
		if (!TextUtils.isEmpty(voicePath)) {
			LogUtil.info("json", "开始上传录音文件 ...");

			String url = helperPres.getString("login_url", "")
					+ "?ac=upfile";

			NetUtility.setUploadURL(url);
			NetUtility.upload(voicePath, new OnUploadListener() {

				@Override
				public void onProgressUpdate(long current, long length) {

				}

				@Override
				public void onPreExecute() {

					loadingDialog.setMessage("正在上传录音文件...");
				}

				@Override
				public void onPostExecute(UploadEntity result) {
					try {
						if (result.getResult().equals(ResultCode.RESULT_OK)) {
							// 上传录音成功
							content.setVoiceurl(result.getFileurl());

							// The JSON is built only after both local paths have been replaced by
							// server URLs, then stored in contentStr for saveMessageIntoDataBase.
							contentStr = GsonParser.getInstance()
									.setMessageContentStr(content);
							// 到最后走到提交表单
							submitForm(ids, contentStr, FunctionId,
									firstResultItem, callBack, type, index);
						} else {
							// 失败
							loadingDialog.dismiss();
							ToastUtil.showMessage(context,
									"上传录音失败，请重试..网络不稳定");
						}
					} catch (Exception e) {
						// 失败
						loadingDialog.dismiss();
						ToastUtil.showMessage(context,
								"上传录音失败，请重试..网络不稳定");
						// As with the photo, a failure ends the chain here and nothing is
						// submitted.
						e.printStackTrace();
					}
				}
			});
		} else {
			// 到最后走到提交表单
			contentStr = GsonParser.getInstance().setMessageContentStr(content);
			submitForm(ids, contentStr, FunctionId, firstResultItem, callBack,
					type, index);
		}
	}

	/**
	 * 到最后走到提交表单
	 * 
	 * @param ids
	 *            接收者id串
	 * @param content
	 *            发送内容
	 * @param FunctionId
	 *            功能id
	 * @param firstResultItem
	 * @param callBack
	 */
	public void submitForm(String ids, String content, String FunctionId,
			int firstResultItem, ICallBackData callBack, int type, int index) {

		LogUtil.info("json", "要发送的内容：" + content);
		LogUtil.info("json", "发送至：" + ids);
		// Stored again so that a direct call to submitForm also leaves contentStr ready for saving
		// to the outbox.
		this.contentStr = content;
		// Only the id part before the first "|" is sent, e.g. "3,7|Li,Wang" sends "3,7"; a string
		// with no pipe is sent whole.
		String id = ids.split("\\|")[0];

		// type 0 sends to students, 1 to teachers, 2 to parents; any other type sends nothing and
		// the callback is never called.
		if (type == 0) {

			// 班级通知 0表示 学生通知

			if (index == 1) {
				// With index 1 the ids go as class ids and the user field is empty; otherwise they
				// go as user ids with the class field empty.
				sendMsg(id, "", FunctionId, content, firstResultItem, false,
						callBack);
			} else {
				sendMsg("", id, FunctionId, content, firstResultItem, false,
						callBack);
			}
		} else if (type == 1) {
			// 老师通知 1表示老师通知
			sendTeacherMsg(id, FunctionId, content, firstResultItem, false,
					callBack);
		} else if (type == 2) {
			// 发送给家长(业务接口) 2表示 发送家长(业务接口)
			sendFamilyMsg(id, content, firstResultItem, false, callBack);
		}
	}

	/**
	 * 将消息数据保存进数据库中...以便在发件箱中查看
	 * 
	 * @param ids
	 * @param function
	 * @param picLocationPath
	 * @param voiceLocationPath
	 * @throws SQLException
	 */
	public void saveMessageIntoDataBase(String ids, Function function,
			String picLocationPath, String voiceLocationPath)
			throws SQLException {

		LogUtil.info("json", "开始将消息数据保存至数据库中...");

		BoxBiz biz = new BoxBiz(context);

		// 消息内容封装
		Message message = new Message();
		// ids must contain "|": an empty id string such as the "" returned for an empty selection
		// makes the [1] lookup below throw ArrayIndexOutOfBoundsException.
		message.setReceiveIds(ids.split("\\|")[0]);
		message.setReceiveNames(ids.split("\\|")[1]);
		// Uses the body from the last submit, which is null if no submit has run on this instance.
		message.setMsgContent(contentStr);
		message.setFunctionid(function.getFunctionid());
		message.setFunctionName(function.getFfunctionname());
		// The send time is built from the current epoch milliseconds passed as a string to
		// DateUtil.
		message.setSendtime(DateUtil.getTimeByString((new Date().getTime()) + ""));
		message.setStatus(1);
		message.setType("0");

		message.setPicLocationPath(picLocationPath);
		message.setVoiceLocationPath(voiceLocationPath);
		// Ties the saved message to the logged-in teacher id from preferences, or "" if none is
		// stored.
		String tid = helperPres.getString("login_tid", "");
		message.setTid(tid);

		biz.insertData(message);
	}

	/**
	 * 选择学生分组: 将List<StudentItems>中所有的分组中的Studentlist的对象都抽取出来，组成一个
	 * List<Studentlist>
	 * 
	 * @param list
	 * @return
	 */
	public List<Studentlist> createList(List<StudentItems> list) {
		// A fresh list is returned in every case, so callers get an empty list, never null, for
		// null or empty input.
		List<Studentlist> newList = new ArrayList<Studentlist>();

		if (list != null && list.size() > 0) {
			for (StudentItems items : list) {
				if (items.Studentlist != null && items.Studentlist.size() > 0) {
					// Adds the same Studentlist objects the items hold, so changes to them show up
					// in both lists.
					newList.addAll(items.Studentlist);
				}
			}
		} else {
			return newList;
		}
		return newList;
	}

	/**
	 * 结束时将一些必要的变量资源释放
	 */
	public void finishDao() {
		// Clears cached objects before closing; afterwards the nulled fields make the database
		// methods and the upload URL lookup throw if the instance is used again.
		dao.clearObjectCache();
		helper.close();
		helper = null;
		dao = null;
		helperPres = null;
	}
}
