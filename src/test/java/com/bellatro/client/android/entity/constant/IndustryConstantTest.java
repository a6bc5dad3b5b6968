/*
 * Loads the bundled industry code tables under Robolectric and checks lookups. A user industry
 * code should resolve to its name, its parent code to the parent's name, and the parent's child
 * list should contain it. Product codes should report whether a third level exists below them.
 */
package com.bellatro.client.android.entity.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IndustryConstantTest {

    @Test
    public void userIndustryCodeResolvesToNameAndParent() {
        UserIndustryConstant.initRawIndustry(RuntimeEnvironment.getApplication(), true);
        IndustryUniteCode code = UserIndustryConstant.getIndustryUniteCode("0201");
        assertEquals("面料辅料", code.name);
        // The picker lists the siblings from the parent code and shows the parent's name.
        assertEquals("纺织服装", UserIndustryConstant.getIndustryUniteCode(code.parentIUCode).name);
        assertTrue(java.util.Arrays.asList(UserIndustryConstant.list(code.parentIUCode)).contains(code));
    }

    @Test
    public void productTabsOnlyForBranchesWithThirdLevel() {
        ProductIndustryConstant.initRawIndustry(RuntimeEnvironment.getApplication(), true);
        assertTrue(ProductIndustryConstant.isHasThreeIndustry("0101"));
        assertTrue(ProductIndustryConstant.isHasThreeIndustry("010101"));
        // Both 0101 and its six-digit child 010101 report true, while 0203 reports false.
        assertFalse(ProductIndustryConstant.isHasThreeIndustry("0203"));
    }
}
