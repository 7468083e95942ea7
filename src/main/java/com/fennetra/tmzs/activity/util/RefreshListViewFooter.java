/*
 * A ListView with a pull-down header and a pull-up footer, each run by its own state (state and
 * state_footer) stepping between DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING inside
 * onTouchEvent. onScroll records the first visible, last visible and total item counts, which the
 * touch code uses to tell whether the list sits at its top or bottom. While dragging, the distance
 * divided by RATIO is written into the hidden view's padding so it slides into view. Releasing
 * past the view's measured height switches that side to REFRESHING and calls its listener; the
 * caller must then call onRefreshComplete or onRefreshCompleteFooter to hide it again. Each side
 * reacts only after its listener setter has run.
 */
package com.fennetra.tmzs.activity.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennetra.tmzs.R;

import java.util.Date;

public class RefreshListViewFooter extends ListView implements
		AbsListView.OnScrollListener {

	// 定义header footer两种刷新header只能下拉，footer只能上拉
	private final static int RELEASE_To_REFRESH = 0;// 松开刷新
	private final static int PULL_To_REFRESH = 1;// 上拉刷新
	private final static int REFRESHING = 2;// 正在刷新
	private final static int DONE = 3;// 刷新完成
	private final static int LOADING = 4;// 正在加载
	// 实际的padding的距离与界面上偏移距离的比例
	private final static int RATIO = 3;

	private LayoutInflater mInflater;

	// header view
	private LinearLayout headView;
	// 上提箭头
	private ImageView rlv_imageView;
	// 刷新圆圈
	private ProgressBar rlv_progressBar;
	// 提示用语
	private TextView rlv_tipsTextView;
	// 显示最后刷新时间
	private TextView rlv_lastUpdatedTextView;

	// footer view
	private LinearLayout footerView;
	// 上提箭头
	private ImageView footerImageView;
	// 刷新圆圈
	private ProgressBar progressBar;
	// 提示用语
	private TextView tipsTextview;
	// 显示最后刷新时间
	private TextView lastUpdatedTextView;

	/**
	 * Set once a gesture's starting Y has been captured at the list's edge, and cleared on
	 * ACTION_UP so the next gesture records a fresh baseline.
	 */
	private boolean isRecored = false;// 滚动到顶部
	private boolean isRecored_footer = false;// 滚动到底部

	/**
	 * Measured once in init. The hidden view rests at a negative padding of its height, and a drag
	 * must exceed height times RATIO to arm a refresh.
	 */
	private int footerContentWidth;
	private int footerContentHeight;
	private int headContentWidth;
	private int headContentHeight;

	// 开始break点的y坐标
	private int startY;
	private int startY_footer;

	// 记录刷新的状态（header）
	private int state;
	// 记录刷新时。item的总数
	private int totalListItemCount = 0;
	// 最后一个可见项的索引
	private int lastItemIndex;
	// 第一项的索引
	private int firstItemIndex;
	// 记录刷新的状态（footer）
	private int state_footer;

	// 当前拖动状态
	private boolean isBack = false;
	private boolean isBack_footer = false;

	// 动画
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private OnRefreshListener refreshListener;
	private OnRefreshListenerFooter refreshListenerFooter;

	/**
	 * Both stay false until the matching listener setter runs, which keeps onTouchEvent and
	 * changeHeaderViewByState away from that side.
	 */
	private boolean isRefreshable;
	private boolean isRefreshable_footer;

	private LayoutInflater inflater;

	public RefreshListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListViewFooter(Context context) {
		super(context);
		init(context);
	}

	// 当listview的滚动条发生变化的时候
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the header and footer views, so the footer is the item at index
		// totalListItemCount - 1.
		lastItemIndex = view.getLastVisiblePosition();
		totalListItemCount = totalItemCount;
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// 初始化头和尾（上部分）
	private void init(Context context) {
		setCacheColorHint(context.getResources()
				.getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		// Inflated with a null parent, the footer has no layout params of its own, so measureView
		// supplies defaults.
		footerView = (LinearLayout) inflater.inflate(R.layout.footer, null);
		footerImageView = (ImageView) footerView
				.findViewById(R.id.f_imageView_);
		footerImageView.setMinimumWidth(70);
		footerImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) footerView
				.findViewById(R.id.f_progressBar_);
		tipsTextview = (TextView) footerView.findViewById(R.id.f_tipsTextView_);
		lastUpdatedTextView = (TextView) footerView
				.findViewById(R.id.f_lastUpdatedTextView_);
		// 测量改View的大小
		measureView(footerView);
		// 得到改View的高度
		footerContentHeight = footerView.getMeasuredHeight();
		// 得到改View的宽度
		footerContentWidth = footerView.getMeasuredWidth();
		// 将Padding的下位置隐藏
		footerView.setPadding(0, 0, 0, -1 * footerContentHeight);
		footerView.invalidate();
		// 将改View添加进目录
		addFooterView(footerView, null, false);
		// 默认完成
		state_footer = DONE;
		// 默认不可用
		isRefreshable_footer = false;
		mInflater = LayoutInflater.from(context);
		headView = (LinearLayout) mInflater.inflate(R.layout.refreshlistview,
				null);

		rlv_imageView = (ImageView) headView.findViewById(R.id.rlv_imageView_);
		rlv_imageView.setMinimumHeight(70);
		rlv_imageView.setMinimumWidth(50);
		rlv_progressBar = (ProgressBar) headView
				.findViewById(R.id.rlv_progressBar_);
		rlv_tipsTextView = (TextView) headView
				.findViewById(R.id.rlv_tipsTextView_);
		rlv_lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.rlv_lastUpdatedTextView_);

		measureView(headView);
		// The header keeps its own measured height, for its offsets and thresholds; the footer's
		// stays the footer's.
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		// A negative top padding equal to the header's height pushes it above the list, so it
		// stays out of sight until a drag shrinks the offset.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		addHeaderView(headView, null, false);
		state = DONE;
		isRefreshable = false;

		// The list listens to its own scrolling; setting another OnScrollListener would replace
		// this one and freeze the indices the touch code relies on.
		setOnScrollListener(this);

		// The arrow turns to -180 degrees when a drag passes the threshold, and fillAfter holds it
		// there until reverseAnimation or clearAnimation runs.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
	}

	public boolean onTouchEvent(MotionEvent event) {

		// The footer block runs first and the header block after it, so both may act on one event;
		// the event is always passed on to ListView at the end.
		if (isRefreshable_footer) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// On ACTION_DOWN, the start point is captured only when the last visible position
				// is the footer itself.
				if (lastItemIndex == totalListItemCount - 1) {// 到达底部
					if (isRecored_footer == false) {
						isRecored_footer = true;
						startY_footer = (int) event.getY();
					}
				}
				// 按下时同样执行移动时的处理
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// During a move, the start is also captured when the last visible row is the one
				// just before the footer, giving a baseline to a drag that reaches the bottom
				// mid-gesture.
				if (isRecored_footer == false
						&& lastItemIndex == totalListItemCount - 2) {
					isRecored_footer = true;
					startY_footer = tempY;
				}
				// The state checks run in sequence, so a single move can step from DONE to
				// PULL_To_REFRESH and set the padding in the same pass.
				if (state_footer != REFRESHING && isRecored_footer
						&& state_footer != LOADING) {
					if (state_footer == RELEASE_To_REFRESH) {

						setSelection(totalListItemCount);

						// With footerContentHeight 60, an upward drag of 150 px gives 150/3 = 50 <
						// 60, so the state falls back to PULL_To_REFRESH; a drag of 180 px gives
						// 60 and stays armed.
						if (((startY_footer - tempY) / RATIO < footerContentHeight)
								&& (tempY - startY_footer) < 0) {
							state_footer = PULL_To_REFRESH;
							changeHeaderViewByState();

						} else if (tempY - startY_footer >= 0) {
							state_footer = DONE;
							changeHeaderViewByState();
						}
					}
					if (state_footer == PULL_To_REFRESH) {
						setSelection(totalListItemCount);

						// Here reaching the height exactly (>=) arms the release, whereas the
						// header needs to exceed it (>).
						if ((startY_footer - tempY) / RATIO >= footerContentHeight) {
							state_footer = RELEASE_To_REFRESH;
							isBack_footer = true;
							changeHeaderViewByState();

						} else if (tempY - startY_footer >= 0) {
							state_footer = DONE;
							changeHeaderViewByState();
						}
					}
					if (state_footer == DONE) {
						if (tempY - startY_footer < 0) {
							state_footer = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					// Bottom padding is -height + drag/RATIO; with a height of 60 and a 90 px
					// upward drag, -60 + 30 = -30, so half of the footer shows.
					if (state_footer == PULL_To_REFRESH) {
						footerView
								.setPadding(
										0,
										0,
										0,
										(int) (-1
												* footerContentHeight + (startY_footer - tempY)
												/ RATIO));

					}
					if (state_footer == RELEASE_To_REFRESH) {
						footerView.setPadding(0, 0, 0,
								(startY_footer - tempY) / RATIO
										- footerContentHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:

				// A release acts only when no refresh is running. Releasing in RELEASE_To_REFRESH
				// fires the listener once, and the footer stays REFRESHING until
				// onRefreshCompleteFooter is called.
				if (state_footer != REFRESHING && state_footer != LOADING) {
					if (state_footer == PULL_To_REFRESH) {
						state_footer = DONE;
						changeHeaderViewByState();
					}
					if (state_footer == RELEASE_To_REFRESH) {
						state_footer = REFRESHING;
						changeHeaderViewByState();
						onRefreshFooter();
					}
				}

				isRecored_footer = false;
				isBack_footer = false;

				break;
			}

		}

		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The header's baseline is taken only when the first visible item is the header
				// row.
				if (firstItemIndex == 0) {// 到达顶部
					if (isRecored == false) {
						isRecored = true;
						startY = (int) event.getY();
					}
				}
				// Unlike the footer case, ACTION_DOWN does not fall through; the move case takes
				// startY itself if none was recorded.
				break;
			case MotionEvent.ACTION_UP:
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
				}

				isRecored = false;
				isBack = false;

				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (firstItemIndex == 0) {// 到达顶部
					if (isRecored == false) {
						isRecored = true;
						startY = tempY;
					}
				}
				if (isRecored && state != REFRESHING && state != LOADING) {
					if (state == RELEASE_To_REFRESH) {

						setSelection(0);

						// With headContentHeight 50, a downward drag of 120 px gives 40 < 50,
						// which drops back to PULL_To_REFRESH; a drag to the start point or above
						// returns to DONE.
						if (((tempY - startY) / RATIO < headContentHeight)
								&& (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH) {
						setSelection(0);

						// A strict comparison: with height 50, a drag of exactly 150 px gives 50,
						// which is not greater, so the state stays PULL_To_REFRESH until 153 px
						// (integer division).
						if ((tempY - startY) / RATIO > headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();

						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					// Top padding is -height + drag/RATIO; with a height of 50 and a 60 px drag,
					// the result is -30, so 20 px of the header is visible.
					if (state == PULL_To_REFRESH) {
						headView.setPadding(
								0,
								(int) (-1 * headContentHeight + (tempY - startY)
										/ RATIO), 0, 0);
					}
					if (state == RELEASE_To_REFRESH) {
						headView.setPadding(0, (tempY - startY) / RATIO
								- headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		// The event is always passed to ListView, so the list keeps scrolling normally alongside
		// the pull handling.
		return super.onTouchEvent(event);
	}

	// 当状态改变时候，调用该方法，以更新界面
	private void changeHeaderViewByState() {
		// Both sides are redrawn on every call, each only if its listener was set, so changing one
		// state also refreshes the other view.
		if (isRefreshable == true) {
			switch (state) {
			case RELEASE_To_REFRESH:
				rlv_imageView.setVisibility(View.VISIBLE);
				rlv_progressBar.setVisibility(View.GONE);
				rlv_tipsTextView.setVisibility(View.VISIBLE);
				rlv_lastUpdatedTextView.setVisibility(View.VISIBLE);

				// The running animation is cleared before starting again so the flip restarts from
				// 0 instead of being skipped.
				rlv_imageView.clearAnimation();
				rlv_imageView.startAnimation(animation);

				rlv_tipsTextView.setText("松开刷新");
				break;

			case PULL_To_REFRESH:
				rlv_progressBar.setVisibility(View.GONE);
				rlv_tipsTextView.setVisibility(View.VISIBLE);
				rlv_lastUpdatedTextView.setVisibility(View.VISIBLE);
				rlv_imageView.clearAnimation();
				rlv_imageView.setVisibility(View.VISIBLE);
				// 是由RELEASE_To_REFRESH状态转变来的
				if (isBack) {
					isBack = false;
					rlv_imageView.clearAnimation();
					rlv_imageView.startAnimation(reverseAnimation);
					rlv_tipsTextView.setText("下拉刷新");
				} else {
					rlv_tipsTextView.setText("下拉刷新");
				}
				break;

			case REFRESHING:
				// Zero padding shows the header at its natural height, and it stays that way while
				// the listener works.
				headView.setPadding(0, 0, 0, 0);
				rlv_progressBar.setVisibility(View.VISIBLE);
				rlv_imageView.clearAnimation();
				rlv_imageView.setVisibility(View.GONE);
				rlv_tipsTextView.setText("正在刷新...");
				rlv_lastUpdatedTextView.setVisibility(View.VISIBLE);
				break;
			case DONE:
				// The header is hidden again and the arrow image reset, so it no longer shows the
				// flipped state.
				headView.setPadding(0, -1 * headContentHeight, 0, 0);
				rlv_progressBar.setVisibility(View.GONE);
				rlv_imageView.clearAnimation();
				rlv_imageView.setImageResource(R.drawable.refresh);
				rlv_tipsTextView.setText("下拉刷新");
				rlv_lastUpdatedTextView.setVisibility(View.VISIBLE);
				break;
			}

		}
		if (isRefreshable_footer == true) {
			switch (state_footer) {
			case RELEASE_To_REFRESH:
				footerImageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				tipsTextview.setVisibility(View.VISIBLE);
				lastUpdatedTextView.setVisibility(View.VISIBLE);

				footerImageView.clearAnimation();
				footerImageView.startAnimation(animation);

				tipsTextview.setText("松开加载");
				break;

			case PULL_To_REFRESH:
				progressBar.setVisibility(View.GONE);
				tipsTextview.setVisibility(View.VISIBLE);
				lastUpdatedTextView.setVisibility(View.VISIBLE);
				footerImageView.clearAnimation();
				footerImageView.setVisibility(View.VISIBLE);
				// 是由RELEASE_To_REFRESH状态转变来的
				if (isBack_footer) {
					isBack_footer = false;
					footerImageView.clearAnimation();
					footerImageView.startAnimation(reverseAnimation);
					tipsTextview.setText("上拉加载更多");
				} else {
					tipsTextview.setText("上拉加载更多");
				}
				break;

			case REFRESHING:
				footerView.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				footerImageView.clearAnimation();
				footerImageView.setVisibility(View.GONE);
				tipsTextview.setText("正在加载...");
				lastUpdatedTextView.setVisibility(View.VISIBLE);
				break;
			case DONE:
				footerView.setPadding(0, 0, 0, -1 * footerContentHeight);
				progressBar.setVisibility(View.GONE);
				footerImageView.clearAnimation();
				footerImageView.setImageResource(R.drawable.footer);
				tipsTextview.setText("上拉加载更多");
				lastUpdatedTextView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	// 用户调用，在执行数据加载操作之后，完成header pading的回退
	public void onRefreshComplete() {
		// Resets to DONE whatever the current state, and stamps the time in the device's locale
		// format.
		state = DONE;
		rlv_lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		changeHeaderViewByState();
	}

	public void setonRefreshListenerFooter(
			OnRefreshListenerFooter onRefreshListenerFooter) {
		this.refreshListenerFooter = onRefreshListenerFooter;
		isRefreshable_footer = true;
	}

	public interface OnRefreshListenerFooter {
		public void onRefreshFooter();
	}

	public void onRefreshCompleteFooter() {
		// The footer counterpart of onRefreshComplete; the caller must invoke it after loading, or
		// the footer stays in REFRESHING and ignores later releases.
		state_footer = DONE;
		lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		changeHeaderViewByState();
	}

	private void onRefreshFooter() {
		if (refreshListenerFooter != null) {
			refreshListenerFooter.onRefreshFooter();
		}
	}

	// “估计”View的width以及height
	private void measureView(View child) {
		// Views inflated with a null parent get MATCH_PARENT width and WRAP_CONTENT height here.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 has UNSPECIFIED mode, so the width is left unconstrained. A positive
		// height in the params is applied EXACTLY; otherwise the view reports its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Only calls whose argument is typed as BaseAdapter reach this overload; it stamps the
		// footer's time text before handing off to ListView.
		lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		super.setAdapter(adapter);
	}
}
