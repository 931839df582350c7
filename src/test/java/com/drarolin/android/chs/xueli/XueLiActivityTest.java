/*
 * Robolectric tests of the education screen opened from the report form. setUp calls begin()
 * before each test, and the screens are driven through the static AppHarness helpers. The three
 * tests cover a full add, edit and save of the education entry, the order of the checks made on
 * saving, and what an empty school-search answer does to the open list.
 */
package com.drarolin.android.chs.xueli;

import android.view.View;
import android.widget.ListView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.lielie.LieLieActivity;
import com.drarolin.android.chs.utils.ConstansUtil;
import com.drarolin.android.chs.view.timepick.WheelView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.drarolin.android.chs.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Education, from the report form. */
@RunWith(RobolectricTestRunner.class)
public class XueLiActivityTest {

    /**
     * Read once when the class loads. Both year wheels open on this year for a new entry, and the
     * save-check test uses it as both years.
     */
    private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() {
        begin();
    }

    /** Opens a year row's wheel, checks where it starts, turns it to the year and sets it. */
    private static void year(XueLiActivity a, int row, int starts, int year) {
        click(a, row);
        View picker = popup().getContentView();
        WheelView wheel = (WheelView) picker.findViewById(R.id.year);
        // Wheel item 0 stands for 1950, so the shown year is the index plus 1950; setting 2010
        // turns the wheel to item 60.
        assertEquals(starts, wheel.getCurrentItem() + 1950);
        wheel.setCurrentItem(year - 1950);
        picker.findViewById(R.id.set).performClick();
        idle();
    }

    /**
     * Joins admission year, graduation year, school, education type and study mode with single
     * spaces, so one string comparison checks all five form values.
     */
    private static String shown(LieLieActivity form) {
        return text(form, R.id.tv_xueli_ruxue) + " " + text(form, R.id.tv_xueli_biye) + " " + text(form, R.id.tv_xueli_yuanxiao)
                + " " + text(form, R.id.tv_xueli_xueli) + " " + text(form, R.id.tv_xueli_xingzhi);
    }

    // Years from the wheels, a school found by search, the two types; edited again; saved with the report
    @Test
    public void educationIsAddedEditedAndSavedWithTheReport() {
        String id = certifiedLogin(newMobile());
        LieLieActivity form = newForm(id);
        click(form, R.id.rl_confirm_xueli);
        XueLiActivity xueli = forResult(form, XueLiActivity.class);
        year(xueli, R.id.rl_xueli_ruxueshijian, THIS_YEAR, 2010);
        year(xueli, R.id.rl_xueli_biyeshijian, THIS_YEAR, 2014);
        type(xueli, R.id.et_xueli_biyeyuanxiao, "北京");
        waitFor(() -> popup() != null && popup().isShowing());
        ListView schools = (ListView) popup().getContentView().findViewById(R.id.lv_popupwindow_list);
        // Three entries, matching the three names in LblsServer's school list that contain this
        // text; position 1 is the second of them.
        assertEquals(3, schools.getCount());
        schools.performItemClick(null, 1, 1);
        idle();
        assertEquals("北京师范大学", text(xueli, R.id.et_xueli_biyeyuanxiao));
        assertFalse(popup().isShowing());
        click(xueli, R.id.rl_xueli_xuelileixing);
        // pick(n) is later compared with item n of ConstansUtil's lists, so 3 and 2 choose the
        // fourth type and the third mode.
        pick(3);
        click(xueli, R.id.rl_xueli_xuexixingzhi);
        pick(2);
        click(xueli, R.id.top_submit);
        handBack(form, xueli);
        String type = ConstansUtil.mDatas_xueli_leixing.get(3), mode = ConstansUtil.mDatas_xuexi_xingzhi.get(2);
        assertEquals("2010 2014 北京师范大学 " + type + " " + mode, shown(form));
        assertEquals(View.GONE, form.findViewById(R.id.rl_confirm_xueli).getVisibility());

        click(form, R.id.tv_edittext_xueli);
        xueli = forResult(form, XueLiActivity.class);
        assertEquals("北京师范大学 " + type, text(xueli, R.id.et_xueli_biyeyuanxiao) + " " + text(xueli, R.id.tv_xueli_xuelileixing));
        // The graduation wheel now opens on the 2014 chosen earlier, not on this year.
        year(xueli, R.id.rl_xueli_biyeshijian, 2014, 2015);
        click(xueli, R.id.top_submit);
        handBack(form, xueli);
        assertEquals("2010 2015 北京师范大学 " + type + " " + mode, shown(form));

        JsonObject saved = saveDraft(form, id);
        assertEquals("2010 2015 北京师范大学 " + type + " " + mode, saved.get("admissionDate").getAsString() + " "
                + saved.get("graduationDate").getAsString() + " " + saved.get("school").getAsString() + " "
                + saved.get("education").getAsString() + " " + saved.get("learnType").getAsString());
    }

    // The checks on saving, in the order the code makes them
    @Test
    public void savingChecksTheFieldsInOrder() {
        XueLiActivity xueli = start(XueLiActivity.class);
        String now = "" + THIS_YEAR;
        // Each row names a view, the text put into it and the refusal expected after that change.
        // Admission equal to graduation (both this year) passes the order check but fails the
        // check against the current year. "a大" fails the school length while "大学" passes, as if a
        // CJK character counts two (3 against 4).
        Object[][] steps = {
                {R.id.tv_xueli_ruxueshijian, "", "请选择入学时间"}, {R.id.tv_xueli_ruxueshijian, "2014", "请选择毕业时间"},
                {R.id.tv_xueli_biyeshijian, "2013", "入学时间要小于毕业时间"},
                {R.id.tv_xueli_ruxueshijian, now, "入学时间要小于毕业时间"}, {R.id.tv_xueli_biyeshijian, now, "入学时间要小于当前时间"},
                {R.id.tv_xueli_ruxueshijian, "2014", "学校有效长度为4~128个字符"},
                {R.id.et_xueli_biyeyuanxiao, "a大", "学校有效长度为4~128个字符"}, {R.id.et_xueli_biyeyuanxiao, "大学", "请选择学历类型"},
                {R.id.tv_xueli_xuelileixing, "x", "请选择学习性质"}};
        assertChecksInOrder(xueli, R.id.top_submit, steps);
        assertFalse(xueli.isFinishing());
        // The study mode is written straight into its text view, skipping the picker; with it
        // filled, the save goes through with RESULT_OK.
        type(xueli, R.id.tv_xueli_xuexixingzhi, "y");
        click(xueli, R.id.top_submit);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(xueli).getResultCode());
    }

    // An empty answer to a search closes the list of the search before it
    @Test
    public void anEmptySearchAnswerClosesTheList() {
        XueLiActivity xueli = start(XueLiActivity.class);
        type(xueli, R.id.et_xueli_biyeyuanxiao, "北京");
        waitFor(() -> popup() != null && popup().isShowing());
        // With an empty status and body, LblsServer's failNext makes the next school search answer
        // HTTP 200 with no bytes.
        failNext("querySchoolInfo", "", "");
        type(xueli, R.id.et_xueli_biyeyuanxiao, "北京大");
        waitFor(() -> !popup().isShowing());
        assertFalse(xueli.isFinishing());
    }
}
