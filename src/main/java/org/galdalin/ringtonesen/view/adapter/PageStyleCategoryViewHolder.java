/*
 * Binds page items of a ringtone home page to row views, with one nested holder class per layout
 * style, each overriding updateData from BasePageStyleViewHolder. Each updateData returns early on
 * missing data and then fills its views from the SuperPageItem. Most holders then set click
 * listeners that call the listener from getForwardListenter with four things: the holder, a
 * forward type parsed from the item, the SuperPageItem and a child index. The grid styles clear
 * their TableLayout and rebuild rows of category cells on every bind. The header and ringtone list
 * styles only update views found once in their constructors.
 */
package org.galdalin.ringtonesen.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.Category;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.enums.PageItemForwardTypeEnum;
import org.galdalin.ringtonesen.enums.PageItemStyleTypeEnum;
import org.galdalin.ringtonesen.utils.AWUtils;
import org.galdalin.ringtonesen.utils.ScreenUtil;

/**
 * Holds only static nested holder classes and has no state or members of its own.
 */
public class PageStyleCategoryViewHolder {
	/**
	 * Holder for a separator row: it keeps the view as contentView and changes no view from the
	 * item, so the inflated layout alone sets its look.
	 */
	public static class PageSeparapedViewHolder extends BasePageStyleViewHolder {
		PageSeparapedViewHolder(View v) {
			super(v);
			contentView = v;
		}

		@Override
		public void updateData(SuperPageItem superPageItem, int position) {
			if (superPageItem == null) {
				return;
			}
			superPageItem.getPageItem();
		}
	}

	public static class PageHeaderViewHolder extends BasePageStyleViewHolder {
		/**
		 * Shows the item's title for sections and its name otherwise.
		 */
		TextView textView;
		/**
		 * The view more label, shown only for forwardable items in styles other than the two flow
		 * layouts checked below.
		 */
		TextView viewMoreTextView;

		PageHeaderViewHolder(View v) {
			super(v);
			contentView = v;
			textView = (TextView) v.findViewById(R.id.pageitem_header_text);
			viewMoreTextView = (TextView) v
					.findViewById(R.id.pageitem_header_viewmore);
		}

		@Override
		public void updateData(final SuperPageItem superPageItem, int position) {
			if (superPageItem == null) {
				return;
			}
			if (superPageItem.getPageItem() == null) {
				return;
			}

			// View more is hidden when isforward is 0 or when AWUtils rejects the item's style for
			// forwarding. getIsforward returns an object here, so it must not be null or intValue
			// throws.
			if (superPageItem.getPageItem().getIsforward().intValue() == 0
					|| !AWUtils.isSupportForwardStyle(superPageItem
							.getPageItem())) {
				viewMoreTextView.setVisibility(View.GONE);
			} else {
				// Even for a forwardable item, the flow layout four round and double rectangle
				// styles hide the label. The style is converted with Integer.valueOf before
				// comparing with the enum index, so every other supported style shows it.
				if (Integer.valueOf(superPageItem.getPageItem().getStyle()).intValue() == PageItemStyleTypeEnum.PageItemTypeFlowLayoutFourRound
						.getIndex()
						|| Integer.valueOf(superPageItem.getPageItem()
								.getStyle()).intValue() == PageItemStyleTypeEnum.PageItemTypeFlowLayoutDoubleRectangle
								.getIndex()) {
					viewMoreTextView.setVisibility(View.GONE);
				} else {
					viewMoreTextView.setVisibility(View.VISIBLE);
				}

			}
			if (superPageItem.getIsSection()) {
				textView.setText(superPageItem.getPageItem().getTitle());
			} else {
				textView.setText(superPageItem.getPageItem().getName());
			}

			// The whole header stays clickable even when view more is hidden. It passes -1 as the
			// child index, where the grid holders pass a cell index, and does nothing when no
			// forward listener is set.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getForwardListenter() != null) {
						getForwardListenter().clickPageItem(
								PageHeaderViewHolder.this,
								PageItemForwardTypeEnum
										.getEnumByIndex(Integer
												.valueOf(superPageItem
														.getPageItem()
														.getForwardType())),
								superPageItem, -1);
					}
				}
			});
		}
	}

	/**
	 * Shows a page item's icon and the names of its first three ringtones, each followed by an
	 * optional description, in a row fixed at 114 dp.
	 */
	public static class CategoryViewHolder2002 extends BasePageStyleViewHolder {
		View contentView;

		SimpleDraweeView imageView;
		TextView titleTextView1;
		TextView titleTextView2;
		TextView titleTextView3;
		TextView desTextView1;
		TextView desTextView2;
		TextView desTextView3;

		CategoryViewHolder2002(View v) {
			super(v);
			contentView = v;
			imageView = (SimpleDraweeView) v
					.findViewById(R.id.pageitem_category_2002_image);
			titleTextView1 = (TextView) v
					.findViewById(R.id.pageitem_category_2002_text1);
			titleTextView2 = (TextView) v
					.findViewById(R.id.pageitem_category_2002_text2);
			titleTextView3 = (TextView) v
					.findViewById(R.id.pageitem_category_2002_text3);
			desTextView1 = (TextView) v
					.findViewById(R.id.pageitem_category_2002_des_text1);
			desTextView2 = (TextView) v
					.findViewById(R.id.pageitem_category_2002_des_text2);
			desTextView3 = (TextView) v
					.findViewById(R.id.pageitem_category_2002_des_text3);
		}

		@Override
		public void updateData(final SuperPageItem superPageItem, int position) {
			// The application is used here only as the Context for dp to px conversion.
			RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
			if (superPageItem == null) {
				return;
			}
			// A missing page item or ringtone list leaves every view as it was from the previous
			// bind.
			if (superPageItem.getPageItem() == null || superPageItem.getPageItem().getRingtones() == null) {
				return;
			}
			imageView.setImageURI(superPageItem.getPageItem().getIcon());
			List<Ringtone> ringTones = superPageItem.getPageItem()
					.getRingtones();
			// With fewer than three ringtones the six text views are not touched at all. With more
			// than three, only the first three are shown.
			if (ringTones.size() >= 3) {
				titleTextView1.setText(ringTones.get(0).getName());
				titleTextView2.setText(ringTones.get(1).getName());
				titleTextView3.setText(ringTones.get(2).getName());

				String ringTones0Des = ringTones.get(0).getDescription();
				// A description counts as missing when it is null, empty or the literal text null
				// in any case. Otherwise it gets a middle-dot prefix, so a description of Pop
				// shows as " · Pop".
				if (ringTones0Des != null && !"".equals(ringTones0Des) && !"null".equalsIgnoreCase(ringTones0Des)) {
					desTextView1.setText(String.format(" · %s", ringTones0Des));
				} else {
					// Clearing the text here keeps a rebound view from showing a description from
					// an earlier item.
					desTextView1.setText("");
				}
				String ringTones1Des = ringTones.get(1).getDescription();
				if (ringTones1Des != null && !"".equals(ringTones1Des) && !"null".equalsIgnoreCase(ringTones1Des)) {
					desTextView2.setText(String.format(" · %s", ringTones1Des));
				} else {
					desTextView2.setText("");
				}
				String ringTones2Des = ringTones.get(2).getDescription();
				if (ringTones2Des != null && !"".equals(ringTones2Des) && !"null".equalsIgnoreCase(ringTones2Des)) {
					desTextView3.setText(String.format(" · %s", ringTones2Des));
				} else {
					desTextView3.setText("");
				}
			}

			// The height is given in dp and converted to pixels for this screen; if dip2px maps 1
			// dp to 3 px, the row is 342 px tall. Fresh layout params are set on every bind.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(app, 114));
			contentView.setLayoutParams(param);

			// The forward type comes from the page item, and the child index is -1 as in the
			// header.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getForwardListenter() != null) {
						getForwardListenter().clickPageItem(
								CategoryViewHolder2002.this,
								PageItemForwardTypeEnum
										.getEnumByIndex(Integer
												.valueOf(superPageItem
														.getPageItem()
														.getForwardType())),
								superPageItem, -1);
					}

				}
			});
		}
	}

	/**
	 * The same three-ringtone row as CategoryViewHolder2002, but filled from the SuperPageItem's
	 * Category rather than its page item. A separator is shown for every child except index 0.
	 */
	public static class CategoryViewHolder1008 extends BasePageStyleViewHolder {
		View contentView;
		View separatedView;

		SimpleDraweeView imageView;
		TextView titleTextView1;
		TextView titleTextView2;
		TextView titleTextView3;
		TextView desTextView1;
		TextView desTextView2;
		TextView desTextView3;

		CategoryViewHolder1008(View v) {
			super(v);
			contentView = v;
			separatedView = v
					.findViewById(R.id.pageitem_category_1008_separated_line);
			imageView = (SimpleDraweeView) v
					.findViewById(R.id.pageitem_category_1008_image);
			titleTextView1 = (TextView) v
					.findViewById(R.id.pageitem_category_1008_text1);
			titleTextView2 = (TextView) v
					.findViewById(R.id.pageitem_category_1008_text2);
			titleTextView3 = (TextView) v
					.findViewById(R.id.pageitem_category_1008_text3);
			desTextView1 = (TextView) v
					.findViewById(R.id.pageitem_category_1008_des_text1);
			desTextView2 = (TextView) v
					.findViewById(R.id.pageitem_category_1008_des_text2);
			desTextView3 = (TextView) v
					.findViewById(R.id.pageitem_category_1008_des_text3);
		}

		@Override
		public void updateData(final SuperPageItem superPageItem, int position) {
			RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
			if (superPageItem == null) {
				return;
			}
			// The page item must be present even though all shown data is read from the category.
			if (superPageItem.getPageItem() == null) {
				return;
			}
			Category category = superPageItem.getCategory();
			if (category == null || category.getRingtones() == null) {
				return;
			}
			// The first child hides the separator and is 104 dp tall. Every later child shows it
			// and is 114 dp, 10 dp taller, so row heights depend on getChildIndex.
			if (superPageItem.getChildIndex() == 0) {
				separatedView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(app, 104));
				contentView.setLayoutParams(param);
			} else {
				separatedView.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(app, 114));
				contentView.setLayoutParams(param);
			}
			// The icon is a String parsed into a Uri. A null icon skips the call and leaves the
			// image from an earlier bind.
			if (superPageItem.getCategory().getIcon() != null) {
				imageView.setImageURI(Uri.parse(superPageItem.getCategory()
						.getIcon()));
			}
			List<Ringtone> ringTones = superPageItem.getCategory()
					.getRingtones();
			// Same rule as CategoryViewHolder2002: at least three ringtones are needed to fill the
			// names and descriptions, and a shorter list leaves them unchanged.
			if (ringTones.size() >= 3) {
				titleTextView1.setText(ringTones.get(0).getName());
				titleTextView2.setText(ringTones.get(1).getName());
				titleTextView3.setText(ringTones.get(2).getName());

				String ringTones0Des = ringTones.get(0).getDescription();
				if (ringTones0Des != null && !"".equals(ringTones0Des) && !"null".equalsIgnoreCase(ringTones0Des)) {
					desTextView1.setText(String.format(" · %s", ringTones0Des));
				} else {
					desTextView1.setText("");
				}
				String ringTones1Des = ringTones.get(1).getDescription();
				if (ringTones1Des != null && !"".equals(ringTones1Des) && !"null".equalsIgnoreCase(ringTones1Des)) {
					desTextView2.setText(String.format(" · %s", ringTones1Des));
				} else {
					desTextView2.setText("");
				}
				String ringTones2Des = ringTones.get(2).getDescription();
				if (ringTones2Des != null && !"".equals(ringTones2Des) && !"null".equalsIgnoreCase(ringTones2Des)) {
					desTextView3.setText(String.format(" · %s", ringTones2Des));
				} else {
					desTextView3.setText("");
				}
			}

			// Unlike the 2002 row, the forward type is read from the category, and the child index
			// is passed so the listener can tell which category of the item was tapped.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getForwardListenter() != null) {
						getForwardListenter().clickPageItem(
								CategoryViewHolder1008.this,
								PageItemForwardTypeEnum
										.getEnumByIndex(Integer
												.valueOf(superPageItem
														.getCategory()
														.getForwardType())),
								superPageItem, superPageItem.getChildIndex());
					}

				}
			});
		}
	}

	/**
	 * Grid of up to two columns of categories, where each cell is inflated from a layout resource
	 * and sized to an equal share of the screen width and 80 dp high.
	 */
	public static class CategoryViewHolder1006 extends BasePageStyleViewHolder {
		TableLayout tableLayout;

		CategoryViewHolder1006(View v) {
			super(v);
			// The root view itself is the TableLayout here, while CategoryViewHolder1005 and
			// CategoryViewHolder1003 look theirs up by id.
			tableLayout = (TableLayout) v;
			// Stretching and shrinking all columns lets the TableLayout even out columns to the
			// row width instead of sizing them by content.
			tableLayout.setStretchAllColumns(true);
			tableLayout.setShrinkAllColumns(true);
		}

		@Override
		public void updateData(final SuperPageItem superPageItem, int position) {
			RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
			if (superPageItem == null) {
				return;
			}
			if (superPageItem.getPageItem() == null) {
				return;
			}
			List<Category> categories = superPageItem.getPageItem()
					.getCategories();
			if (categories == null) {
				return;
			}

			// Every bind rebuilds the rows from scratch, so removing the old ones first keeps rows
			// from piling up across binds.
			tableLayout.removeAllViews();
			// 固定长度计算
			int cellCount = 2;
			// The column count is capped at the list size, so a short list fills the width. With 1
			// category in this two-column style there is 1 column, the whole screen. An empty list
			// keeps both columns and gets no rows.
			if (cellCount > categories.size() && !categories.isEmpty()) {
				cellCount = categories.size();
			}
			// The cell width is the full screen width split evenly, with no padding. For example,
			// 1080 px over 2 columns gives 540 px per cell. It is cast to int where it is used, so
			// fractions are dropped.
			float cellWidth = (float) ScreenUtil.getScreenWidth(RingtonesBoxApplication.getInstance()) / cellCount;
			// Rows are the ceiling of categories over columns. For example, 5 categories with 2
			// columns give 5 / 2 = 2, plus 1 for the remainder 1, so 3 rows. 4 categories give
			// exactly 2 rows.
			int rowCount = categories.size() / cellCount
					+ (categories.size() % cellCount == 0 ? 0 : 1);
			// cellIndex runs across all rows and is the index into categories, while i and j only
			// count columns and rows.
			int cellIndex = 0;
			for (int j = 0; j < rowCount; j++) {
				TableRow tableRow = new TableRow(
						RingtonesBoxApplication.getInstance());
				tableRow.setBackgroundColor(Color.WHITE);
				for (int i = 0; i < cellCount; i++) {
					Category data = null;
					if (cellIndex < categories.size()) {
						data = categories.get(cellIndex);
					}
					// Only the last row can run past the list end. With 5 categories in 2 columns,
					// the third row adds one cell and skips the second slot, leaving that row one
					// cell short.
					if (data == null) {
						continue;
					}

					// Inflated with no parent, so the cell carries no layout params until they are
					// set after it is added to the row.
					RelativeLayout view = (RelativeLayout) RelativeLayout
							.inflate(app,
									R.layout.pageitem_style_category_1006_cell,
									null);
					view.setGravity(Gravity.CENTER);
					SimpleDraweeView imageView = (SimpleDraweeView) view
							.findViewById(R.id.pageitem_category_1006_cell_icon);
					if (data.getIcon() != null) {
						imageView.setImageURI(Uri.parse(data.getIcon()));
					}
					// The tag holds this cell's category index, so the shared listener code can
					// find the category when tapped without capturing the loop variable.
					imageView.setTag(cellIndex);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The category is looked up again from the page item's list at click
							// time by the tagged index, and that index is also passed as the child
							// index.
							if (getForwardListenter() != null) {
								getForwardListenter()
										.clickPageItem(
												CategoryViewHolder1006.this,
												PageItemForwardTypeEnum
														.getEnumByIndex(Integer
																.valueOf(superPageItem
																		.getPageItem()
																		.getCategories()
																		.get((Integer) v
																				.getTag())
																		.getForwardType())),
												superPageItem,
												(Integer) v.getTag());
							}

						}
					});

					TextView titleTextView = (TextView) view
							.findViewById(R.id.pageitem_category_1006_cell_text);
					titleTextView.setText(data.getTitle());
					// Tagged with the same index as the icon so a tap on either one forwards the
					// same category.
					titleTextView.setTag(cellIndex);

					titleTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (getForwardListenter() != null) {
								getForwardListenter()
										.clickPageItem(
												CategoryViewHolder1006.this,
												PageItemForwardTypeEnum
														.getEnumByIndex(Integer
																.valueOf(superPageItem
																		.getPageItem()
																		.getCategories()
																		.get((Integer) v
																				.getTag())
																		.getForwardType())),
												superPageItem,
												(Integer) v.getTag());
							}

						}
					});
					// 最后一行去掉底线
					if (j + 1 >= rowCount) {
						// INVISIBLE rather than GONE keeps the line's space, so cells in the last
						// row keep the same layout as the rows above them.
						view.findViewById(
								R.id.pageitem_category_1006_cell_bottom_line)
								.setVisibility(View.INVISIBLE);
					} else {
						view.findViewById(
								R.id.pageitem_category_1006_cell_bottom_line)
								.setVisibility(View.VISIBLE);
					}
					tableRow.addView(view);

					// Width is the even screen share cast to int and height is 80 dp, so on a 1080
					// px screen with 2 columns each cell is 540 px wide.
					view.setLayoutParams(new TableRow.LayoutParams((int) cellWidth, ScreenUtil.dip2px(app, 80)));

					cellIndex++;

				}
				tableLayout.addView(tableRow);
			}
		}
	}

	/**
	 * Grid of up to four columns of categories whose cells are built in code, each holding a 60 dp
	 * rounded image above a title 25 dp high.
	 */
	public static class CategoryViewHolder1005 extends BasePageStyleViewHolder {

		TableLayout tableLayout;

		CategoryViewHolder1005(View v) {
			super(v);
			// The TableLayout is a child of the root view, found by id.
			tableLayout = (TableLayout) v
					.findViewById(R.id.pageitem_category_tablelayout);
			tableLayout.setStretchAllColumns(true);
			tableLayout.setShrinkAllColumns(true);
		}

		@Override
		public void updateData(final SuperPageItem superPageItem, int position) {
			Context context = RingtonesBoxApplication.getInstance();
			if (superPageItem == null) {
				return;
			}
			if (superPageItem.getPageItem() == null) {
				return;
			}
			List<Category> categories = superPageItem.getPageItem()
					.getCategories();
			if (categories == null) {
				return;
			}

			tableLayout.removeAllViews();
			// 固定长度计算
			int cellCount = 4;
			// Columns are capped at four and shrink to the list size. 3 categories give 3 columns,
			// each a third of the screen, while 9 categories give 4 columns and 3 rows, the last
			// holding one cell.
			if (cellCount > categories.size() && !categories.isEmpty()) {
				cellCount = categories.size();
			}
			float cellWidth = (float) ScreenUtil.getScreenWidth(RingtonesBoxApplication.getInstance()) / cellCount;
			int rowCount = categories.size() / cellCount
					+ (categories.size() % cellCount == 0 ? 0 : 1);
			int cellIndex = 0;
			for (int j = 0; j < rowCount; j++) {
				TableRow tableRow = new TableRow(
						RingtonesBoxApplication.getInstance());
				tableRow.setBackgroundColor(Color.WHITE);
				for (int i = 0; i < cellCount; i++) {
					Category data = null;
					if (cellIndex < categories.size()) {
						data = categories.get(cellIndex);
					}
					if (data == null) {
						continue;
					}

					// Each cell is a new RelativeLayout that centers its children, unlike the
					// inflated cell of CategoryViewHolder1006, and it has no bottom line.
					RelativeLayout view = new RelativeLayout(
							RingtonesBoxApplication.getInstance());
					view.setGravity(Gravity.CENTER);

					SimpleDraweeView imageView = (SimpleDraweeView) View
							.inflate(
									RingtonesBoxApplication.getInstance(),
									R.layout.pageitem_draweeview_round_5dp,
									null);
					// The id must be set so the title's BELOW rule can place the title under this
					// image.
					imageView.setId(R.id.pageitem_category_1005_image);
					imageView.setAdjustViewBounds(true);
					// The image is a 60 dp square centered horizontally, with 5 dp above and below
					// it.
					int imageViewSize = ScreenUtil.dip2px(context, 60);
					RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
							imageViewSize, imageViewSize);
					imageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					imageViewParams.topMargin = ScreenUtil.dip2px(context, 5);
					imageViewParams.bottomMargin = ScreenUtil.dip2px(context, 5);
					imageView.setLayoutParams(imageViewParams);

					if (data.getIcon() != null) {
						imageView.setImageURI(Uri.parse(data.getIcon()));
					}
					// The tag holds the category index, read back at click time to pick the
					// category and its forward type.
					imageView.setTag(cellIndex);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (getForwardListenter() != null) {
								getForwardListenter()
										.clickPageItem(
												CategoryViewHolder1005.this,
												PageItemForwardTypeEnum
														.getEnumByIndex(Integer
																.valueOf(superPageItem
																		.getPageItem()
																		.getCategories()
																		.get((Integer) v
																				.getTag())
																		.getForwardType())),
												superPageItem,
												(Integer) v.getTag());
							}

						}
					});
					view.addView(imageView);

					TextView titleTextView = new TextView(
							RingtonesBoxApplication.getInstance());
					titleTextView.setId(R.id.pageitem_category_1005_text);
					// The title spans the whole cell width and is 25 dp tall, with its text
					// centered horizontally.
					RelativeLayout.LayoutParams titleTextViewParams = new RelativeLayout.LayoutParams(
							(int) cellWidth, ScreenUtil.dip2px(context, 25));
					titleTextViewParams.addRule(RelativeLayout.BELOW,
							R.id.pageitem_category_1005_image);
					titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
					titleTextView.setLayoutParams(titleTextViewParams);
					titleTextView.setTextColor(context.getResources().getColor(
							R.color.pageitem_cell_text_color));
					// setTextSize with a plain float uses scaled pixels, so the title is 12 sp.
					titleTextView.setTextSize(12);
					titleTextView.setText(data.getTitle());
					// Tagged with the same index as the image so both forward the same category.
					titleTextView.setTag(cellIndex);

					titleTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (getForwardListenter() != null) {
								getForwardListenter()
										.clickPageItem(
												CategoryViewHolder1005.this,
												PageItemForwardTypeEnum
														.getEnumByIndex(Integer
																.valueOf(superPageItem
																		.getPageItem()
																		.getCategories()
																		.get((Integer) v
																				.getTag())
																		.getForwardType())),
												superPageItem,
												(Integer) v.getTag());
							}

						}
					});
					view.addView(titleTextView);
					// The cell is added with TableRow's default layout params, so the stretched
					// columns set its width.
					tableRow.addView(view);

					cellIndex++;

				}
				tableLayout.addView(tableRow);
			}
		}
	}

	/**
	 * Same four-column built-in-code grid as CategoryViewHolder1005, but with a circular image and
	 * a title whose height wraps its text.
	 */
	public static class CategoryViewHolder1003 extends BasePageStyleViewHolder {
		TableLayout tableLayout;

		CategoryViewHolder1003(View v) {
			super(v);

			tableLayout = (TableLayout) v
					.findViewById(R.id.pageitem_category_tablelayout);
			tableLayout.setStretchAllColumns(true);
			tableLayout.setShrinkAllColumns(true);
		}

		@Override
		public void updateData(final SuperPageItem superPageItem, int position) {
			Context context = RingtonesBoxApplication.getInstance();
			if (superPageItem == null) {
				return;
			}
			if (superPageItem.getPageItem() == null) {
				return;
			}
			List<Category> categories = superPageItem.getPageItem()
					.getCategories();
			if (categories == null) {
				return;
			}

			tableLayout.removeAllViews();
			// 固定长度计算
			int cellCount = 4;
			// The same cap as the four-column grid above: fewer than four categories give one
			// column per category, and an empty list gives no rows.
			if (cellCount > categories.size() && !categories.isEmpty()) {
				cellCount = categories.size();
			}
			float cellWidth = (float) ScreenUtil.getScreenWidth(RingtonesBoxApplication.getInstance()) / cellCount;
			int rowCount = categories.size() / cellCount
					+ (categories.size() % cellCount == 0 ? 0 : 1);
			int cellIndex = 0;
			for (int j = 0; j < rowCount; j++) {
				TableRow tableRow = new TableRow(
						RingtonesBoxApplication.getInstance());
				tableRow.setBackgroundColor(Color.WHITE);
				for (int i = 0; i < cellCount; i++) {
					Category data = null;
					if (cellIndex < categories.size()) {
						data = categories.get(cellIndex);
					}
					if (data == null) {
						continue;
					}

					RelativeLayout view = new RelativeLayout(
							RingtonesBoxApplication.getInstance());
					view.setGravity(Gravity.CENTER);

					// The circular look comes from the inflated drawee layout; size and position
					// are set below in code.
					SimpleDraweeView imageView = (SimpleDraweeView) View
							.inflate(
									RingtonesBoxApplication.getInstance(),
									R.layout.pageitem_draweeview_roundascircle,
									null);
					// The id anchors the title's BELOW rule, as in CategoryViewHolder1005.
					imageView.setId(R.id.pageitem_category_1003_image);
					imageView.setAdjustViewBounds(true);
					int imageViewSize = ScreenUtil.dip2px(context, 60);
					RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
							imageViewSize, imageViewSize);
					imageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					imageViewParams.topMargin = ScreenUtil.dip2px(context, 5);
					imageViewParams.bottomMargin = ScreenUtil.dip2px(context, 5);
					imageView.setLayoutParams(imageViewParams);

					if (data.getIcon() != null) {
						imageView.setImageURI(Uri.parse(data.getIcon()));
					}
					// The tag holds this cell's category index for the click listener.
					imageView.setTag(cellIndex);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (getForwardListenter() != null) {
								getForwardListenter()
										.clickPageItem(
												CategoryViewHolder1003.this,
												PageItemForwardTypeEnum
														.getEnumByIndex(Integer
																.valueOf(superPageItem
																		.getPageItem()
																		.getCategories()
																		.get((Integer) v
																				.getTag())
																		.getForwardType())),
												superPageItem,
												(Integer) v.getTag());
							}

						}
					});
					view.addView(imageView);

					TextView titleTextView = new TextView(
							RingtonesBoxApplication.getInstance());
					titleTextView.setId(R.id.pageitem_category_1003_text);
					RelativeLayout.LayoutParams titleTextViewParams = new RelativeLayout.LayoutParams(
							(int) cellWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
					titleTextViewParams.bottomMargin = ScreenUtil.dip2px(
							context, 7.5f);
					titleTextViewParams.addRule(RelativeLayout.BELOW,
							R.id.pageitem_category_1003_image);
					// Text is centered on both axes, where CategoryViewHolder1005 centers it only
					// horizontally.
					titleTextView.setGravity(Gravity.CENTER);
					titleTextView.setLayoutParams(titleTextViewParams);
					titleTextView.setTextColor(context.getResources().getColor(
							R.color.pageitem_cell_text_color));
					titleTextView.setTextSize(12);
					titleTextView.setText(data.getTitle());
					// Tagged with the category index, matching the image in the same cell.
					titleTextView.setTag(cellIndex);

					titleTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (getForwardListenter() != null) {
								getForwardListenter()
										.clickPageItem(
												CategoryViewHolder1003.this,
												PageItemForwardTypeEnum
														.getEnumByIndex(Integer
																.valueOf(superPageItem
																		.getPageItem()
																		.getCategories()
																		.get((Integer) v
																				.getTag())
																		.getForwardType())),
												superPageItem,
												(Integer) v.getTag());
							}

						}
					});
					view.addView(titleTextView);
					tableRow.addView(view);
					// The index moves on only after a cell is built, so skipped slots in the last
					// row never consume an index.
					cellIndex++;

				}
				tableLayout.addView(tableRow);
			}
		}
	}
}
