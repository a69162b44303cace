/*
 * Builds a drop-down picker: a framed view holding a SelectScrollView whose rows are FrameLayouts,
 * each with a one-line TextView label taken from a SelectViewDelegate. The constructor sets the
 * frame, and then a delegate is attached and layoutItems runs. layoutItems must come before
 * select, updateArrows or collapse, since it creates the rows and both arrow views. When closed,
 * the view is one base frame high. A tap passed to onPositionChanged opens it to the visible rect
 * height, and the next tap picks the row under the point, closes it and notifies the delegate; the
 * selecting flag holds that open state.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.ResourceUtil;

import java.util.ArrayList;

import jp.co.fentevan.payment.DrawableIds;

public class SelectListView extends FrameLayout implements
		ScrollViewCallback {
	// コールバックなどの記録
	private SelectScrollView scrollView;
	/**
	 * Supplies getLabel while rows are built and gets onOpened, onClosed and onSelected as the
	 * list changes; while it is null no labels are created and no notifications are sent.
	 */
	private SelectViewDelegate selectDelegate;
	// フレーム記録
	// ベースになるスクリーン上のフレーム
	private Rect baseFrame;
	// 実際に表示されているフレーム
	private Rect visibleRect;
	// すべてのコンテンツを含むフレーム
	private Rect contentRect;
	// アイテムのロウ間隔
	// アイテムの幅は全体のフレームがなる
	private float itemHeight;
	// 密度
	private float density = 1.0f;
	// アイテムビューの記録
	// コンテンツの本体
	private ArrayList itemViews;
	// コンテンツのラベル
	private ArrayList labelViews;
	// スクロールなどの矢印
	private ImageSubView upArrow;
	/**
	 * Both arrows exist only after layoutItems; updateArrows dereferences them without a null
	 * check, so it must not run before then.
	 */
	private ImageSubView downArrow;
	// 包含選択項目の位置
	public int selectedIndex;
	// リスト選択状態であるか
	private boolean selecting;

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	/**
	 * The frame is set first so the layout params exist before layoutItems reads their margins and
	 * size; the scroll view starts non-interactive with this view as its listener, so its taps
	 * come back through onPositionChanged.
	 */
	public SelectListView(final Context context, final Rect frame) {
		super(context);
		// フレームを準備
		this.setFrame(frame);
		// シェイプ　ドローアブルを読み込む
		this.setBackgroundResource(DrawableIds.select_shape);
		// スクロールビューを作成
		scrollView = new SelectScrollView(this, context);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		scrollView.listener = this;
		scrollView.setInteractive(false);
		scrollView.setBackgroundColor(0);
		// レイアウトに追加
		this.addView(scrollView);
		// アイテムを初期化
		this.itemViews = null;
		// 選択インデックスをリセット
		this.selectedIndex = 0;
		// 選択状態
		this.selecting = false;
		// クリッピング
		this.setClipChildren(true);
	}

	public static SelectListView create(final Context context, final Rect frame) {
		return new SelectListView(context, frame);
	}

	/**
	 * Drops the delegate, clears the row and label lists and nulls the references; afterwards
	 * layoutItems returns at once because scrollView is null, while updateArrows, select and
	 * collapse still dereference the arrows and rows.
	 */
	public void release() {
		// デリゲートを解放
		this.selectDelegate = null;		
		// 関連するビューを削除
		if (scrollView != null) {
			scrollView.release();
		}
		if (upArrow != null) {
			upArrow.release();
		}
		if (downArrow != null) {
			downArrow.release();
		}
		if (itemViews != null) {
			itemViews.clear();
		}
		if (labelViews != null) {
			labelViews.clear();
		}
		// 解放
		scrollView = null;
		upArrow = null;
		downArrow = null;
		itemViews = null;
		labelViews = null;
	}

	// 現在選択されているアイテム
	public void selectItem(final int index) {
		// Uses colorFor(true), whose alpha comes from APKExpansionFilesDownloaderActivitya, rather
		// than the fixed opaque color a tap pick uses.
		this.select(index, colorFor(true));
	}

	// 最大幅・配置
	public void layoutItems(final int childCount, final float totalHeight) {
		// Rebuilds rows, labels and arrows on each call and does nothing once scrollView is null.
		if (scrollView != null) {
			float resolveTotalHeight = totalHeight;
			// 必要な高さを計算・補正
			if (baseFrame != null && (resolveTotalHeight == 0
					|| totalHeight >= baseFrame.height() * childCount)) {
				// Caps the scroll height at one base-frame height per row when no height is given
				// or the given one reaches that cap: base height 90 with 5 rows gives 450 for
				// totalHeight 0 or 600, while 300 is kept.
				resolveTotalHeight = baseFrame.height() * childCount;
			}
			// 必要な情報
			final Context context = this.getContext();
			final ArrayList cachedItemViews = new ArrayList();
			final ArrayList cachedLabelViews = new ArrayList();
			float itemWidth = 0;
			float itemHeight = 0;
			// 表示コンテンツの位置を準備
			// マージンを取得
			float contentLeft = 0;
			float contentTop = 0;
			// The local width and height come from this view's own layout params, built from the
			// frame by setFrame; without params both stay 0 and every row and arrow has zero size.
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			if (params != null) {
				contentLeft = (float) params.leftMargin;
				contentTop = (float) params.topMargin;
				itemWidth = (float) params.width;
				itemHeight = (float) params.height;
			}
			// 項目の高さは全体の三分の一
			this.itemHeight = itemHeight / 3.0f;

			// アイテムの位置・それぞれのフレームを作成
			this.visibleRect = new Rect((int) contentLeft, (int) contentTop,
					(int) (contentLeft + itemWidth),
					(int) (contentTop + resolveTotalHeight));
			// contentRect covers every row at full frame height, and its height becomes the scroll
			// content height below.
			this.contentRect = new Rect(0, 0, (int) itemWidth,
					(int) (childCount * itemHeight));

			// 位置をもとにそれぞれの項目を配置
			scrollView.removeAllViews();
			for (int i = 0; i < childCount; i++) {
				// レイアウト
				final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						(int) itemWidth, (int) itemHeight);
				layoutParams.gravity = Gravity.LEFT;
				final int offsetTop = (int) (i * itemHeight);
				final int offsetRight = (int) itemWidth;
				final int offsetBottom = (int) (i * itemHeight + itemHeight);
				// With density at its initial 1.0 this left inset is 9 px; the right and bottom
				// margins hold the row's right and bottom edges rather than gaps.
				final int offsetLeft = (int) (density + 8.0f);
				layoutParams.setMargins(offsetLeft, offsetTop, offsetRight,
						offsetBottom);
				// レイアウトに追加
				final FrameLayout itemView = new FrameLayout(context);
				itemView.setLayoutParams(layoutParams);
				itemView.setBackgroundColor(Color.TRANSPARENT);
				itemView.setClipChildren(true);
				cachedItemViews.add(itemView);
				scrollView.addView(itemView);
			}

			// The old list object is emptied before being replaced, so any other holder of it sees
			// it empty.
			if (this.itemViews != null) {
				this.itemViews.clear();
			}
			this.itemViews = cachedItemViews;
			// 各ライン上のラベルを作成
			// スクロールレイアウトを更新
			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					(int) itemWidth, (int) resolveTotalHeight);
			layoutParams.gravity = Gravity.LEFT;
			layoutParams.setMargins(0, 0, (int) itemWidth,
					(int) resolveTotalHeight);
			scrollView.setLayoutParams(layoutParams);
			scrollView.setContentHeight(contentRect.height());
			// The scroll mode follows the open state, and the list is reset to offset 0 so the
			// first row shows.
			scrollView.selected = this.selecting;
			scrollView.scrollToOffset(0);
			// ラベルアイテムを作成
			if (this.selectDelegate != null) {
				// Labels are added only for non-null strings, so labelViews matches itemViews
				// index for index only while getLabel returns non-null for every row; a null at
				// row 1 puts row 2's label in slot 1.
				for (int i = 0; i < childCount; i++) {
					// ラベルを取得
					final String content = selectDelegate.getLabel(this, i);
					// 親ビューを取得
					final FrameLayout itemView = (FrameLayout) cachedItemViews
							.get(i);
					if (itemView != null && content != null) {
						// ラベルビューを作成
						final TextView labelView = new TextView(context);
						labelView.setGravity(Gravity.CENTER_VERTICAL
								| Gravity.LEFT);
						// Color.alpha of TRANSPARENT is 0, and 0 as a color int is also fully
						// transparent.
						labelView.setBackgroundColor(Color.alpha(Color.TRANSPARENT));
						labelView.setTextColor(Color.BLACK);
						// The size is in pixels, half the local full row height times density: 45
						// px for a 90 px row at density 1.
						labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, density
								* itemHeight * 0.5f);
						labelView.setLines(1);
						labelView.setEnabled(false);
						labelView.setText(content);
						// コレクションに追加
						cachedLabelViews.add(labelView);
						// レイアウトに追加
						itemView.addView(labelView);
					}
				}
			}
			// アイテムを準備
			if (this.labelViews != null) {
				this.labelViews.clear();
			}
			this.labelViews = cachedLabelViews;
			// アイコンビューを作成
			upArrow = ImageSubView
					.create(context,
							new Rect(
									(int) (itemWidth - (this.itemHeight + 2.0f)),
									2,
									(int) (itemWidth - 2.0f),
									(int) (this.itemHeight + 2.0f)));
			// Each arrow is a third-height square inset 2 px from the right: the up arrow at the
			// top of the first row, the down arrow at its bottom, so a 300x90 frame gives
			// (268,2,298,32) and (268,58,298,88).
			upArrow.setImageBitmap(DownloadManager.loadBitmap("organize_upper.png"));
			upArrow.setVisibility(View.INVISIBLE);
			this.addView(upArrow);
			downArrow = ImageSubView
					.create(context,
							new Rect(
									(int) (itemWidth - (this.itemHeight + 2.0f)),
									(int) (itemHeight - (this.itemHeight + 2.0f)),
									(int) (itemWidth - 2.0f),
									(int) (itemHeight - 2.0f)));
			downArrow.setImageBitmap(DownloadManager.loadBitmap("organize_under.png"));
			downArrow.setVisibility(View.INVISIBLE);
			this.addView(downArrow);
			// アローの表示をアップデート
			updateArrows();
		}
	}

	/**
	 * Requires index >= 0 and a frame. The old label turns black, and the index is stored even
	 * when no such row exists. The scroll moves only when both the row and its label exist, yet
	 * onSelected fires either way.
	 */
	public void select(final int index, final int color) {
		// 選択状態を更新
		if (index >= 0 && baseFrame != null) {
			TextView lastLabelView = null;
			if (labelViews != null && labelViews.size() > this.selectedIndex) {
				lastLabelView = (TextView) labelViews.get(this.selectedIndex);
			}			
			if (lastLabelView != null) {
				lastLabelView.setTextColor(Color.BLACK);
			}
			// インデックスを格納
			this.selectedIndex = index;
			// 位置を更新
			View selectedView = null;
			if (itemViews != null && itemViews.size() > this.selectedIndex) {
				selectedView = (View) itemViews.get(this.selectedIndex);
			}
			TextView selectedLabelView = null;
			if (labelViews != null && labelViews.size() > this.selectedIndex) {
				selectedLabelView = (TextView) labelViews.get(this.selectedIndex);
			}

			// スクロールする
			if (selectedView != null && selectedLabelView != null) {
				selectedLabelView.setTextColor(color);
				final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectedView
						.getLayoutParams();
				// In the scroll view's closed mode this shifts the content by the row's top
				// margin, so that row fills the one-row window.
				scrollView.scrollToOffset(layoutParams.topMargin);
			}
			// アップデート
			if (selectDelegate != null) {
				// 選択通知
				selectDelegate.onSelected(this, this.selectedIndex);
			}
			// アローの表示をアップデート
			updateArrows();
		}
	}

	/**
	 * The point arrives in content coordinates because SelectScrollView adds its scroll position.
	 * It counts only inside the box from the origin to the scroll view's width and content height.
	 */
	@Override
	public void onPositionChanged(final PointF point) {
		// 有効チェック
		if (isEnabled() && scrollView != null) {
			// フレームを更新
			Rect scrollContainerRect = new Rect(0, 0,
					scrollView.getWidth(), scrollView.getContentHeight());
			// あたり判定
			if (ResourceUtil.isPointInRect(scrollContainerRect, point)) {
				// Each touch toggles the open state: a closed list opens, an open one selects.
				this.selecting ^= true;
				// 選択状態をチェック
				if (this.selecting) {
					// offsetY is current offset plus visible height minus base height, kept only
					// when negative: content top -360, visible 270 and base 90 give -180, while
					// content top -180 gives 0 and the list opens at its top.
					float offsetY = 0;
					float miniHitLeft = 0;
					float miniHitTop = 0;
					if (this.visibleRect != null && this.baseFrame != null) {
						// 拡大時の位置に移動
						miniHitLeft = visibleRect.width()
								- (itemHeight + 2.0f);
						miniHitTop = visibleRect.height()
								- (itemHeight + 2.0f);
						// スクロール位置をもとに最下部が位置残るようにスクロール位置を補正
						final float downOffset = scrollView
								.getCurrentOffset()
								+ visibleRect.height() - baseFrame.height();
						// 下にめりこまないように調整
						offsetY = downOffset < 0 ? downOffset : 0;
					}
					// マスクをONに
					scrollView.setInteractive(true);
					// スクロール位置・状態をセットアップ
					scrollView.selected = true;
					// The scroll view is set to selected before scrolling, so scrollToOffset moves
					// the scroll position instead of the content.
					scrollView.scrollToOffset((int) offsetY);
					// サイズを変更
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this
							.getLayoutParams();
					// Grows this view to the visible rect height so the opened rows show.
					layoutParams.height = visibleRect.height();
					this.setLayoutParams(layoutParams);
					// アローの位置を最下位に
					if (downArrow != null) {
						layoutParams = (FrameLayout.LayoutParams) downArrow
								.getLayoutParams();
						// setMargins takes the arrow's left, top, right and bottom edges in that
						// order, whatever the local names say: a 300x270 visible rect with
						// itemHeight 30 puts it at (268,238,298,268).
						final int offsetTop = (int) miniHitLeft;
						final int offsetLeft = (int) miniHitTop;
						final int offsetBottom = (int) (miniHitLeft + itemHeight);
						final int offsetRight = (int) (miniHitTop + itemHeight);
						layoutParams.setMargins(offsetTop, offsetLeft,
								offsetBottom, offsetRight);
						downArrow.setLayoutParams(layoutParams);
					}
					// オープン通知
					if (selectDelegate != null) {
						selectDelegate.onOpened(this);
					}
				} else {
					// 選択状態の場合はあたりの検出を行う
					if (this.baseFrame != null) {
						// あたり判定基準・全体のフレーム
						final float hitLeft = baseFrame.width()
								- (itemHeight + 2.0f);
						final float hitTop = baseFrame.height()
								- (itemHeight + 2.0f);
						// マスクをoffに
						scrollView.setInteractive(false);
						// 選択されたインデックスの位置を検出
						int selectedItemIndex = -1;
						// The first row whose margin rect from ResourceUtil.getMarginRect contains
						// the point wins. scrollContainerRect is reused for each tested rect, so
						// after a hit it holds the chosen row's rect, whose height later resizes
						// this view.
						if (this.itemViews != null) {
							for (int i = 0; i < itemViews.size(); i++) {
								// 検査対象のビューを取得
								final View itemView = (View) itemViews
										.get(i);
								if (itemView != null) {
									// 中心位置を補正
									final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemView
											.getLayoutParams();
									scrollContainerRect = ResourceUtil
											.getMarginRect(layoutParams);
									if (ResourceUtil.isPointInRect(scrollContainerRect,
											point)) {
										selectedItemIndex = i;
										break;
									}
								}
							}
						}
						// 選択されたインデックスを検出
						if (labelViews != null && labelViews.size() > this.selectedIndex) {
							// 選択状態を変更
							final TextView oldLabel = (TextView) labelViews
									.get(this.selectedIndex);
							// カラーを変更
							if (oldLabel != null) {
								oldLabel.setTextColor(Color.BLACK);
							}
						}
						// 選択情報を変更
						View selectedItemView = null;
						TextView selectedLabel = null;
						// With no hit the index stays -1: only the old label color and the
						// interaction mask change, the size and scroll stay open-sized and no
						// callback fires.
						if (selectedItemIndex >= 0) {
							if (itemViews.size() > (selectedItemIndex)) {
								selectedItemView = (View) itemViews
										.get(selectedItemIndex);
							}
							if (labelViews.size() > (selectedItemIndex)) {
								selectedLabel = (TextView) labelViews
										.get(selectedItemIndex);
							}
						}
						// 選択アイテムが妥当な場合は、選択状態に更新
						if (selectedLabel != null && selectedItemView != null) {
							// 選択中スタイルに変更
							this.selectedIndex = selectedItemIndex;
							selectedLabel.setTextColor(Color.argb(0xff, 0xcc,
									0, 0));
							// スクロールをリセット
							scrollView.selected = false;
							// selected is cleared first so scrollToOffset shifts the content and
							// the one-row window shows the pick.
							scrollView.scrollToOffset(selectedItemView.getTop());
							// サイズをリセット
							FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this
									.getLayoutParams();
							layoutParams.height = scrollContainerRect.height();
							this.setLayoutParams(layoutParams);
							// メニューボタンのサイズをリセット
							if (downArrow != null) {
								layoutParams = (FrameLayout.LayoutParams) downArrow
										.getLayoutParams();
								// 右下に移動
								final int offsetTop = (int) hitLeft;
								final int offsetLeft = (int) hitTop;
								final int offsetBottom = (int) (hitLeft + itemHeight);
								final int offsetRight = (int) (hitTop + itemHeight);
								layoutParams.setMargins(offsetTop, offsetLeft,
										offsetBottom, offsetRight);
								downArrow.setLayoutParams(layoutParams);
							}
							// クローズ通知
							notifyClosed();
							// onClosed goes out before onSelected.
							if (selectDelegate != null) {
								selectDelegate
										.onSelected(this, this.selectedIndex);
							}
						}
					}
				}
				// アローの表示をアップデート
				updateArrows();
				// リクエストで再描画すかする
				this.invalidate();
			}
		}
	}

	/**
	 * SelectScrollView.computeScroll calls this whenever the open list's scroll y changes, keeping
	 * the arrows in step with drags and flings.
	 */
	@Override
	public void onScrollViewAttached(final ScrollView v) {
		// アローの表示をアップデート
		updateArrows();
	}

	/**
	 * The highlight alpha is read from APKExpansionFilesDownloaderActivitya.highlightAlpha; false
	 * gives plain black.
	 */
	public static int colorFor(final boolean isBright) {
		if (isBright) {
			return Color.argb(APKExpansionFilesDownloaderActivitya.highlightAlpha, 0xcc, 0, 0);
		} else {
			return Color.BLACK;
		}
	}

	/**
	 * When open, the up arrow shows whenever the offset is not 0, and the down arrow while offset
	 * plus frame height is below content height: 60 + 270 < 450 shows it. When closed, the up
	 * arrow is hidden and the down arrow shown regardless of offset.
	 */
	public void updateArrows() {
		// スクロール位置を比較
		if (this.selecting) {
			final int offsetY = scrollView.getCurrentOffset();
			// スクロール位置を検査
			// 最上部
			if (offsetY == 0) {
				if (upArrow.getVisibility() == View.VISIBLE) {
					upArrow.setVisibility(View.INVISIBLE);
				}
			} else {
				if (upArrow.getVisibility() == View.INVISIBLE) {
					upArrow.setVisibility(View.VISIBLE);
				}
			}
			// 最下部
			if (scrollView.getCurrentOffset() + scrollView.getFrameHeight() < scrollView.getContentHeight()) {
				if (downArrow.getVisibility() != View.VISIBLE) {
					downArrow.setVisibility(View.VISIBLE);
				}
			} else {
				if (downArrow.getVisibility() != View.INVISIBLE) {
					downArrow.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			upArrow.setVisibility(View.INVISIBLE);
			downArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes without a pick and only when open. selectedIndex must index itemViews, or
	 * ArrayList.get throws. Unlike a tap close, it leaves scrollView.selected and the interaction
	 * mask as they are, and it sends onClosed but not onSelected.
	 */
	public void collapse() {
		// 選択状態をチェック
		if (this.selecting && baseFrame != null) {
			// 移動先
			final float hitLeft = baseFrame.width() - (itemHeight + 2.0f);
			final float hitTop = baseFrame.height()
					- (this.itemHeight + 2.0f);
			// 自動的に折りたたみ
			this.selecting = false;
			// 選択中の項目を取得
			final View selectedChild = (View) itemViews.get(selectedIndex);
			// 中央位置を補正
			final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectedChild
					.getLayoutParams();
			// The row's top margin is its y position inside the content.
			scrollView.scrollToOffset(layoutParams.topMargin);
			// サイズを変更
			FrameLayout.LayoutParams parentLayoutParams = (FrameLayout.LayoutParams) this
					.getLayoutParams();
			parentLayoutParams.height = baseFrame.height();
			this.setLayoutParams(parentLayoutParams);
			if (downArrow != null) {
				parentLayoutParams = (FrameLayout.LayoutParams) downArrow.getLayoutParams();
				final int offsetTop = (int) hitLeft;
				final int offsetLeft = (int) hitTop;
				final int offsetBottom = (int) (hitLeft + itemHeight);
				final int offsetRight = (int) (hitTop + itemHeight);
				parentLayoutParams.setMargins(offsetTop, offsetLeft,
						offsetBottom, offsetRight);
				downArrow.setLayoutParams(parentLayoutParams);
			}
			// クローズ通知
			notifyClosed();
			// アップデート
			updateArrows();
		}
	}

	public void notifyClosed() {
		// クローズ通知
		if (selectDelegate != null) {
			selectDelegate.onClosed(this);
		}
	}

	/**
	 * A null frame is ignored. The Rect itself is stored, and visibleRect shares it until
	 * layoutItems replaces visibleRect; the layout params built from it feed layoutItems' margins
	 * and size.
	 */
	public void setFrame(final Rect frame) {
		if (frame != null) {
			this.baseFrame = frame;
			this.visibleRect = baseFrame;
			this.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(this
					.baseFrame));
		}
	}

	public void setSelectViewDelegate(
			final SelectViewDelegate _selectViewDelegate) {
		selectDelegate = _selectViewDelegate;
	}
}
