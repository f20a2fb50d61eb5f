/*
 * Shows membership cards in one of two modes, chosen by the ischoose intent extra. In browse mode
 * it is a paged list of search results, and tapping a row opens the card's detail screen. In pick
 * mode it serves an order form: the user ticks one card and the action button returns it to the
 * caller. Permissions are read first, and the list request is sent only when they arrive. Every
 * path that touches a password-protected card goes through verifyPassword, which may loop through
 * a password dialog until the server accepts the input, and only then runs the caller's follow-up.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fensatra.light.R;

import data.Callback;
import capture.DataLoader;

import entry.BaseResponse;

import fragments.MemberCardDetailFragment;

import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DialogUtils;
import utils.MapParcelable;

/**
 * 会员卡列表（结果）
 * 
 */
public class MemberShipResult extends BaseListActivity2 {

	// 当前加载的页码
	private int pageIndex = 1;
	// 查询会员卡参数
	private String unit; // 往来单位
	private String telphone; // 会员电话
	private String cardHost; // 持卡人
	private String cardNo; // 卡号
	// 是否由开单界面选择会员卡
	private boolean choose;
	// 最后勾选的卡
	private Map<String, String> selectedCard;
	/**
	 * True until one verification failure has been swallowed; the cancel button sets it back, so
	 * each new round first tries silently with the current password before showing errors.
	 */
	private boolean firstAttempt = true;
	/**
	 * Password typed into the dialog; reset to empty before each detail view and on cancel, and
	 * sent as the user's input by verifyPassword.
	 */
	private String password = "";
	/**
	 * Order date from the caller, compared with a card's expiry date when a card is picked.
	 */
	private String orderDate;
	// 会员卡适配器
	private DataAdapter<Map<String, String>> adapter;
	// 数据请求者
	private DataLoader listRequester;
	// 是否有会员查询权限
	private boolean authorized = false;

	/**
	 * Result of the amount-viewing permission; it sets whether the adapter is selectable and is
	 * passed to the detail dialog as isShownPrice.
	 */
	private boolean showAmount;

	/**
	 * 将选中的会员卡返回给上级界面并结束当前界面
	 * 
	 * @param result
	 *            选中的会员卡信息
	 */

	private void finishWithCard(Map<String, String> result) {
		Intent out = new Intent();// 定义一个得到传递数据的对象
		// The map is wrapped in MapParcelable under the key membercard and returned with
		// RESULT_OK, so the caller reads it from that extra.
		out.putExtra("membercard", new MapParcelable(result));// 传递数据到Intent对象
		setResult(Activity.RESULT_OK, out);// 设置返回结果
		finish();// 结束当前界面
	}

	/** 显示选中的会员卡详情 **/
	private void showCardInfo(Map<String, String> result) {
		Bundle bundle = new Bundle(); // 定义Bundle对象
		// 将会员卡信息放入Bundle传递给详情对话框
		for (Map.Entry<String, String> entry : result.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		bundle.putBoolean("isShownPrice", showAmount);
		MemberCardDetailFragment
				.newInstance(bundle)
				.show(getSupportFragmentManager(), "vipcardinfo");
	}

	// 加载会员卡列表
	private void loadCards() {
		List<Object> request = new ArrayList<Object>();// 定义一个对象集合对象request
		// Pick mode sends function 300 with the card filters, order date, user and order type
		// (default 1) and no page number; browse mode sends function 304 with the current page, a
		// page size of 20, the unit and the same filters.
		if (choose) {
			request.add(300); // 功能号300
			request.add(cardNo); // 卡号
			request.add(cardHost); // 持卡人
			request.add(telphone);// 电话
			request.add(getIntent().getStringExtra("orderdate")); // 订单日期
			request.add(BaseApplication.getUserID()); // 用户身份
			request.add(getIntent().getIntExtra("ordertypeid", 1));// 单据类型
		} else {
			request.add(304); // 功能号
			// pageIndex starts at 1 and advances in onDataLoaded only after a non-empty page, so
			// onLoadMore asks for the next page, e.g. page 2 after the first 20 rows.
			request.add(pageIndex); // 当前页
			request.add(20); // 每页条目
			request.add(unit); // 单位
			request.add(cardNo); // 卡号
			request.add(cardHost); // 持卡人
			request.add(telphone); // 电话
			request.add(BaseApplication.getUserID());
		}
		listRequester.requestList(this, request); // 发送请求,第一参数是Context,第二参数是List<Object>对象
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pullRefreshEnabled = false;
		searchLayoutVisible = false;
		titleText = "会员卡列表"; // 设置Title
		listRequester = DataProviderFactory.createDataProvider(this, 1); // 工厂创建数据提供者

		if (getIntent() != null) { // 如果intent不为空
			unit = getIntent().getStringExtra("unit"); // 往来单位
			cardNo = getIntent().getStringExtra("cardno"); // 卡号
			cardHost = getIntent().getStringExtra("cardhost"); // 持卡人
			telphone = getIntent().getStringExtra("telphone"); // 手机号
			choose = getIntent().getBooleanExtra("ischoose", false); // 是否为选择模式
			orderDate = getIntent().getStringExtra("orderdate"); // 订单日期
			// Pick mode shows the confirm action and turns off load-more, because its request
			// carries no page number.
			actionVisible = choose; // Action可见性,选择时显示
			pullLoadEnabled = !choose; // 不是选择时显示

			if (choose) { // 选择了
				actionIconRes = R.drawable.editok; // 设置确定图标
			}
		}

		// The provider created above is replaced here with one that depends on the mode.
		if (choose) { // 是选择的
			listRequester = DataProviderFactory.createDataProvider(this, 1); // 定义请求者
		} else { // 否则
			listRequester = DataProviderFactory.createDataProvider(this, 3); // 定义另一个请求者
		}

		// The first list request is sent only after the permission config arrives, so authorized
		// is already set when rows appear.
		new ConfigLoader(this, "ordergoods").load(new ConfigLoader.PermissionCallback() {

			// 读取权限后加载会员卡
			@Override
			public void onLoaded(ConfigLoader.ConfigMap permission) {
				authorized = permission.get("过生日会员查询"); // 是否有会员查询权限
				loadCards();// 加载会员卡
			}
		});
	}

	@Override
	/** 初始化列表适配器 **/
	protected void loadContent() {
		// All rows share one layout. In pick mode its views show card fields by name with a radio
		// button and a details link; in browse mode fields are read by column position from
		// getColumns().
		adapter = new DataAdapter<Map<String, String>>(this) { // 适配器

			@Override
			/** 返回布局id **/
			public int getLayoutId() {
				return R.layout.product_detail;
			}

			@Override
			/** 将数据绑定到布局上 **/
			public void bindHolder(ViewHolder holder, final int position) {
				final Map<String, String> item = getItem(position);
				if (item == null) // 如果当前Item为空
					return;
				TextView name = (TextView) holder.findView(R.id.product_name);
				TextView code = (TextView) holder.findView(R.id.unit);
				TextView type = (TextView) holder.findView(R.id.ordertype);
				TextView spec = (TextView) holder.findView(R.id.spec);
				TextView unit = (TextView) holder.findView(R.id.type);
				TextView change = (TextView) holder.findView(R.id.number);
				TextView price = (TextView) holder.findView(R.id.price);
				TextView total = (TextView) holder.findView(R.id.total_money);

				final RadioButton checkbox = (RadioButton) holder
						.findView(R.id.checkBox); // 可以点击的按钮
				LinearLayout layout = (LinearLayout) holder
						.findView(R.id.background);// 整个条目的布局,用于添加点击事件
				if (choose) { // 选择模式显示会员卡的选择信息

					name.setText(BillUtils.concatAll("卡号", ':', item.get("卡号")));
			        unit.setText(BillUtils.concatAll("名称",':', item.get("会员卡名称")));
			        type.setVisibility(View.VISIBLE);
			        type.setText(BillUtils.concatAll("持卡人",':', item.get("持卡人")));
			        checkbox.setVisibility(View.VISIBLE);
			        code.setText(BillUtils.concatAll("卡类型",':', item.get("卡类型")));
			        spec.setText("查看详情");
			        spec.setGravity(Gravity.END | Gravity.RIGHT);
			        spec.setTextColor(Color.BLUE);
			        change.setText(BillUtils.concatAll("有效折扣",':', item.get("通用折扣率")));
			        //将有效折扣添加到Change变量上
			        price.setVisibility(View.GONE);
			        String s_syb = BillUtils.concatAll("状态",':', item.get("s_SybName"));
			        SpannableString ss_syb = new SpannableString(s_syb);
			        // Any status other than 使用 is coloured red from just after the first colon to
			        // the end of the text, so only the status value turns red.
			        if(!"使用".equals(item.get("s_SybName"))){
			        	
			        	ss_syb.setSpan(new ForegroundColorSpan(Color.RED), s_syb.indexOf(":")+1, s_syb.length(), 33);
			        }
			        total.setText(ss_syb);
			        total.setGravity(Gravity.END | Gravity.RIGHT);
			        // selectedCard is compared by reference, so only the row holding that exact
			        // map shows as checked; notifyDataSetChanged after each change re-binds all
			        // rows and unchecks the others, which gives single selection.
			        checkbox.setChecked(selectedCard == getItem(position));
			        checkbox.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			                if (((RadioButton) v).isChecked())
			                    selectedCard = getItem(position);
			                else
			                    selectedCard = null;
			                notifyDataSetChanged();
			            }
			        });
			        spec.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	// The details link goes through handleCardClick, so it checks
			            	// permission and password as well.
			            	handleCardClick(getItem(position));
			            }
			        });
			        layout.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	// Tapping anywhere on the row flips the radio button first, then
			            	// records or clears the card according to its new state.
			            	checkbox.setChecked(!checkbox.isChecked());
			                if (checkbox.isChecked())
			                    selectedCard = getItem(position);
			                else
			                    selectedCard = null;
			                notifyDataSetChanged();
			            }
			        });
					
				} else {
					// Browse mode depends on the server's column order: positions 4, 5, 6, 10 and
					// 11 are read, so the column array needs at least 12 entries.
					name.setText(BillUtils.concatAll("卡号",
							':', item.get(getColumns()[10]))); // 将卡号与相对应的数据绑定到name上
					code.setText(BillUtils.concatAll(getColumns()[4], ":",item.get(getColumns()[4])));
					String s_syb = BillUtils.concatAll("状态",':', item.get("状态")); // 会员卡状态与其数据绑定
					SpannableString ss_syb = new SpannableString(s_syb);
					if (!"使用".equals(item.get("状态")))
						ss_syb.setSpan(new ForegroundColorSpan(Color.RED), s_syb
								.indexOf(":") + 1, s_syb.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					price.setText(ss_syb); // 将状态绑定到price上
					
					type.setVisibility(View.VISIBLE);
					type.setText(BillUtils.concatAll("名称",':', item.get(getColumns()[11])));
					unit.setText(BillUtils.concatAll(getColumns()[5], ":", item.get(getColumns()[5])));// 同上
					spec.setText(BillUtils.concatAll(getColumns()[6],":", item.get(getColumns()[6])));// 同上
					change.setVisibility(View.GONE); // 将change变量隐藏
					total.setVisibility(View.GONE);// 隐藏

				}
			}

		};
		// A second permission read. Until it returns, showAmount stays false, so the adapter is
		// set up first and refreshed when the value arrives.
		new ConfigLoader(this, "ordergoods").load(new ConfigLoader.PermissionCallback() {
			public void onLoaded(ConfigLoader.ConfigMap permission) {
				showAmount = permission.get("查看金额权限");
				adapter.setSelectable(showAmount);// 根据金额权限设置适配器
				adapter.notifyDataSetChanged();
			}
		});
		listView.setAdapter(adapter); // 最后把adapter绑定到ListView
	}

	@Override
	protected void onItemClick(int position) {
		super.onItemClick(position);
		// authorized stays false until the first permission read completes.
		if (!authorized) { // 如果没有权限,提示
			DialogUtils
					.showToast(MemberShipResult.this, "未被授权执行该动作功能");
			return;
		}
		final Map<String, String> item = adapter.getItem(position);

		// In pick mode this method does nothing more; selection is handled by the radio button and
		// row listeners.
		if (!choose && item != null) { // 非选择模式时查看会员卡资料
			if (CommonUtils.isTrue(item.get("是否使用密码"))) { // 设置了密码需先验证
				// With the password cleared, verifyPassword's first server check uses an empty
				// input, which fails silently while firstAttempt is true and then opens the
				// dialog.
				password = "";// 每次进入都需要重新验证
				verifyPassword(item, new Callback() {
					@Override
					public void onResult(Object result, Throwable error) {
						// The callback runs only after a successful check, so a cancelled dialog
						// never opens the detail screen.
						openDetail(item);
					}
				});
			} else { // 未设置密码直接打开
				openDetail(item); // 打开会员卡资料
			}
		}
	}

	@Override
	protected void onLoadMore() {
		super.onLoadMore();
		loadCards();// 加载下一页会员卡
	}

	@Override
	protected void onActionViewClick() {
		super.onActionViewClick();
		final Map<String, String> card = selectedCard;// 当前选中的会员卡
		if (card == null) { // 判断如果会员卡为空
			finish(); // 结束该界面
			return;
		}

		// The card's stored status code; a value that matches no case below does nothing and the
		// screen stays open.
		int state = CommonUtils.toInt(card.get("s_Syb"));
		// 超期判断
		try {
			Date next = BillUtils.dateFormat.parse(card.get("有效日期"));// 有效日期
			Date now = BillUtils.dateFormat.parse(orderDate);// 订单日期
			// An expiry date before the order date replaces the status with 4, so such a card gets
			// the expired message whatever s_Syb held; if a date fails to parse, the stored status
			// is kept.
			if (next.compareTo(now) < 0)
				state = 4; // 已过期
		} catch (ParseException ignored) {
			// 无法确定过期
		}

		// For order type 4, cards over the amount limit (-3) or count limit (-2) are still
		// accepted; expiry has already replaced the state with 4, so an expired card never reaches
		// this branch.
		if (getIntent().getIntExtra("ordertypeid", 1) == 4 && (state == -2 || state == -3)) {// 单据类型为4时超出消费限制的卡仍可使用
			// 判断是否使用密码
			if (CommonUtils.isTrue(card.get("是否使用密码"))) { // 判断会员卡上是否设置了使用密码
				verifyPassword(selectedCard, new Callback() { // 调用密码验证
							@Override
							public void onResult(Object result, Throwable error) {
								finishWithCard(selectedCard); // 返回选中的会员卡
							}
						});
			} else {
				finishWithCard(selectedCard);
			}
		} else {
			switch (state) {
			case -3: // 超出金额限制
				DialogUtils.showToast(this, "此会员卡超出金额消费限制");
				break;
			case -2: // 超出次数限制
				DialogUtils.showToast(this, "此会员卡超出次数消费限制");
				break;
			case 0: // 初始化卡片
				DialogUtils.showToast(this, "此为初始化卡片，未能使用");
				break;
			// Apart from the order type 4 exception above, status 1 is the only state that returns
			// the card.
			case 1: // 正常
				// 设置了密码需先验证
				if (CommonUtils.isTrue(card.get("是否使用密码"))) {
					verifyPassword(selectedCard, new Callback() {
								@Override
								public void onResult(Object result,Throwable error) {
									finishWithCard(selectedCard);
								}
							});
				} else {
					finishWithCard(selectedCard);
				}
				
				break;
			case 2: // 已停用
				DialogUtils.showToast(this, "此卡已经停用");
				break;
			case 3: // 标记挂失
				DialogUtils.showToast(this, "此卡已经挂失");
				break;
			case 4: // 已过期
				DialogUtils.showToast(this, "此会员卡过期，刷卡无效");
				break;
			case 5: // 已失效
				DialogUtils.showToast(this, "此会员卡已失效");
				break;
			case -1: // 已作废
				DialogUtils.showToast(this, "此卡已经作废");
				break;
			}
		}
	}

	/**
	 * 查看会员卡详情
	 * 
	 * @param item
	 *            会员卡条目信息
	 */
	private void openDetail(Map<String, String> item) {
		// The whole row map goes to MemberShipDetail under the key iteminfo.
		MapParcelable param = new MapParcelable(item);
		Intent intent = new Intent(this, MemberShipDetail.class);
		intent.putExtra("iteminfo", param);// 传递会员卡信息
		startActivity(intent);// 调用该页面
	}

	@Override
	public void onDataLoaded(List<Map<String, String>> dataList,
			String[] colunms, boolean isEmpty) {
		// An empty page leaves pageIndex unchanged, so a later load-more asks for the same page
		// again.
		super.onDataLoaded(dataList, colunms, isEmpty);
		if (!isEmpty) {// 如果集合包含记录
			pageIndex++;// 索引为页码
			adapter.addAll(dataList);// 添加到适配器
		}
	}

	/** 提示用户输入密码 **/
	private void promptPassword(final Map<String, String> card,final Callback callback) {
		// The dialog cannot be dismissed by back or outside taps. OK stores the input and runs
		// verifyPassword again, so a wrong password reopens the dialog through the failure path
		// until the input matches or the user cancels.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText edPassword = new EditText(this);
		edPassword.setPadding(14,14,14,14);
		builder.setTitle("请输入此会员卡密码");
		builder.setView(edPassword);
		edPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 密码文本输入类型
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 密码得到
								password = edPassword.getText().toString();
								// 验证输入的密码
								verifyPassword(card, callback);
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								if (imm != null)
									imm.hideSoftInputFromWindow(edPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel ends the loop without calling the callback and restores the
						// first-attempt state for the next card.
						password = "";
						firstAttempt = true;
					}
				});
		builder.setCancelable(false);
        builder.show();
        //获取焦点并弹出软键盘,需在post中执行才能弹出键盘
        edPassword.post(new Runnable() {
            @Override
            public void run() {
                edPassword.setFocusable(true);
                edPassword.setFocusableInTouchMode(true);
                edPassword.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.restartInput(edPassword);
                    imm.showSoftInput(edPassword,InputMethodManager.SHOW_FORCED);
                }
            }
        });
	}

	/**
	 * A card map that already holds a password key has passed before, and the callback runs at
	 * once. Otherwise the server checks the card's stored password against the typed one, along
	 * with the account and book name, using 卡ID or, if absent, 会员卡ID.
	 */
	private void verifyPassword(final Map<String, String> card,
			final Callback callback) {
		if (card.get("password") != null) {// 已验证过密码,直接回调
			callback.onResult(null, null);
		} else {
			wrapDisposable(listRequester
					// 校验会员卡密码
					.register(BaseApplication.getUID() + "/" + BaseApplication.getBookName(),
											BillUtils.toStringOrEmpty(card.get("密码")), // 卡上的密码
					                        password, // 用户输入的密码
					                        BillUtils.toStringOrEmpty(card.get(card.containsKey("卡ID") ? "卡ID" : "会员卡ID")))
					.subscribe(new Consumer<BaseResponse>() {
				@Override
				public void accept(BaseResponse resp) throws Exception {
					resp.requireSuccess();// 校验密码,记录验证通过后下次不再弹出验证框
					// With both marks set, later calls skip the isTrue check and the server round
					// trip; the rows hold these same map objects, so the marks last while the list
					// is shown.
					card.put("password", password);// 保证验证过一次密码后不再重新验证
                	card.put("是否使用密码", "0");
                	callback.onResult(null, null);
				}
			}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) {
				// The first failure in a round shows no error, so the initial try with the
				// current, possibly empty, password goes straight to the dialog; later wrong
				// entries show the server's error.
				if (firstAttempt) {  // 首次验证失败不提示错误
					firstAttempt = false;
				} else {
					DialogUtils.showErrorToast(MemberShipResult.this,throwable);
				}
				// The dialog opens only while the activity is still active.
				if (!isFinishing())// 界面未退出时提示输入密码
					promptPassword(card, callback);
			}
			}));
		}
	}

	/**
	 * Handler for the details link: it applies the same permission check as row taps, then the
	 * password step, and then shows the detail dialog.
	 */
	public void    handleCardClick(final Map<String, String> card) {
		if (!authorized) {
			DialogUtils.showToast(this, "未被授权执行该动作功能");
			return;
		}
		if (CommonUtils.isTrue(card.get("是否使用密码"))) { // 判断是否设置密码
			verifyPassword(card, new Callback() {
				@Override
				public void onResult(Object result, Throwable error) {
					showCardInfo(card);
				}
			});
		} else {
			showCardInfo(card);
		}
	}

	@Override
	public void setColumns(String[] columns) {
		super.setColumns(columns);
		// The browse branch of bindHolder reads positions from the adapter's column array, so the
		// adapter needs these columns before rows bind.
		adapter.setColumns(columns);// 将列名设置给适配器
	}

}
