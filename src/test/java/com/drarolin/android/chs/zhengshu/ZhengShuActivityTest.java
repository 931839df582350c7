/*
 * Robolectric tests of the certificate screen opened from the report form. add() runs one round
 * trip from the form's add row through the certificate screen and back. listed() reads the names
 * the form's list shows. The tests cover adding two certificates, editing one in place and saving
 * both, then the order of the checks made on saving.
 */
package com.drarolin.android.chs.zhengshu;

import android.view.View;
import android.widget.ListView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.lielie.LieLieActivity;
import com.drarolin.android.chs.utils.ConstansUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.drarolin.android.chs.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Certificates, from the report form. */
@RunWith(RobolectricTestRunner.class)
public class ZhengShuActivityTest {

    @Before
    public void setUp() {
        begin();
    }

    private static List<String> listed(LieLieActivity form) {
        ListView list = (ListView) form.findViewById(R.id.lv_lielie_zigelist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's view is built directly by the adapter, so the names are read whether or
            // not the ListView has laid out its children.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_item_zigezhengshu_show));
        }
        return names;
    }

    private static void add(LieLieActivity form, String name, String code, int level) {
        click(form, R.id.rl_confirm_zigezhengshu);
        ZhengShuActivity cert = forResult(form, ZhengShuActivity.class);
        type(cert, R.id.et_zhengshu_mingcheng, name);
        type(cert, R.id.et_zhengshu_bianhao, code);
        click(cert, R.id.rl_zhengshu_dengji);
        // The index chosen here is item level of ConstansUtil.mDatas_zhengshu_dengji, as the later
        // checks compare.
        pick(level);
        click(cert, R.id.top_submit);
        handBack(form, cert);
    }

    // Two certificates added, the first edited in place, both saved with the report
    @Test
    public void certificatesAreAddedEditedAndSavedWithTheReport() {
        String id = certifiedLogin(newMobile());
        LieLieActivity form = newForm(id);
        add(form, "会计证", "A1234", 1);
        add(form, "律师证", "B5678", 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_lielie_zigezhengshu_bg).getVisibility());
        assertEquals("[会计证, 律师证]", listed(form).toString());

        ((ListView) form.findViewById(R.id.lv_lielie_zigelist)).performItemClick(null, 0, 0);
        ZhengShuActivity cert = forResult(form, ZhengShuActivity.class);
        List<String> levels = ConstansUtil.mDatas_zhengshu_dengji;
        assertEquals("会计证 A1234 " + levels.get(1), text(cert, R.id.et_zhengshu_mingcheng) + " "
                + text(cert, R.id.et_zhengshu_bianhao) + " " + text(cert, R.id.tv_zhengshu_dengji));
        type(cert, R.id.et_zhengshu_mingcheng, "高级会计证");
        click(cert, R.id.top_submit);
        handBack(form, cert);
        assertEquals("[高级会计证, 律师证]", listed(form).toString());

        StringBuilder saved = new StringBuilder();
        for (JsonElement e : saveDraft(form, id).getAsJsonArray("reqCreditReportCertList")) {
            JsonObject c = e.getAsJsonObject();
            saved.append(c.get("certName").getAsString()).append(' ').append(c.get("certCode").getAsString()).append(' ')
                    .append(c.get("certLevel").getAsString()).append(';');
        }
        // The draft keeps the order in which the certificates were added; the first has its new
        // name with its old code and level.
        assertEquals("高级会计证 A1234 " + levels.get(1) + ";律师证 B5678 " + levels.get(0) + ";", saved.toString());
    }

    // The checks on saving, in order (a CJK character counts two)
    @Test
    public void savingChecksTheFieldsInOrder() {
        ZhengShuActivity cert = start(ZhengShuActivity.class);
        // "证" is one CJK character counted as two, below 4; "会计" counts 4 and moves on to the code
        // check. There, "123" (3) and a 33-character code fall outside 4 to 32, while "1234"
        // passes on to the level.
        Object[][] steps = {
                {R.id.et_zhengshu_mingcheng, "证", "证书有效长度为4~128个字符"}, {R.id.et_zhengshu_mingcheng, "会计", "证书编号有效长度为4~32个字符"},
                {R.id.et_zhengshu_bianhao, "123", "证书编号有效长度为4~32个字符"},
                {R.id.et_zhengshu_bianhao, "123456789012345678901234567890123", "证书编号有效长度为4~32个字符"},
                {R.id.et_zhengshu_bianhao, "1234", "请选择证书等级"}};
        assertChecksInOrder(cert, R.id.top_submit, steps);
        assertFalse(cert.isFinishing());
    }
}
