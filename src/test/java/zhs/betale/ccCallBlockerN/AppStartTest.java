package zhs.betale.ccCallBlockerN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel_;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithItsStoreAndFindsAStoredRule() {
        CCApp app = (CCApp) RuntimeEnvironment.getApplication();
        assertNotNull("onCreate opens the store", app.boxStore);

        Box<RuleModel> rules = app.getBoxStore(app).boxFor(RuleModel.class);
        rules.put(new RuleModel("138****", 10));
        rules.put(new RuleModel("138****", 12));

        List<RuleModel> found = rules.query().equal(RuleModel_.rule, "138****", QueryBuilder.StringOrder.CASE_INSENSITIVE).and()
                .equal(RuleModel_.type, 10).build().find();
        assertEquals(1, found.size());
        assertEquals(10, found.get(0).getType());
    }
}
