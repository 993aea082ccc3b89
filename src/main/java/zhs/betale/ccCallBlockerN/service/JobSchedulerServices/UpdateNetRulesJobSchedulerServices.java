/*
 * Takes a phone number reported through the job extras and saves it as a rule in two places: the
 * local ObjectBox store and the remote Bmob table. It builds one model from the extras, an area
 * lookup and the current time. On the app executor it inserts or overwrites the local entry that
 * has the same rule. It then queries Bmob for that rule. If records are found, each one is updated
 * and its block count is raised; if none are found, the model is saved as a new record. The job is
 * marked finished only from those network callbacks.
 */
package zhs.betale.ccCallBlockerN.service.JobSchedulerServices;

import android.app.job.JobParameters;
import android.app.job.JobService;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.logger.core.LogPrinter;

import io.objectbox.Box;

import java.util.List;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule_;
import zhs.betale.ccCallBlockerN.util.ConfigStringHelper;
import zhs.betale.ccCallBlockerN.util.area.NumberAreaLookup;

public class UpdateNetRulesJobSchedulerServices extends JobService {
    public UpdateNetRulesJobSchedulerServices() {
    }

    @Override
    public boolean onStartJob(final  JobParameters params) {
        // Bmob must be initialized before the query and save calls further down can reach the
        // backend.
        Bmob.initialize(getApplicationContext(), new String(ConfigStringHelper.decode("MjlhMGFjM2E2OTg1ZDU3NmMxYmZiNWM3YWZmYTIyZmU=")), "fir");
        final String incoming_number = params.getExtras().getString("incoming_number");

        final java.lang.String area = NumberAreaLookup.getInstance(getApplicationContext()).getArea(incoming_number);
        // The timestamp is stored as a decimal string of epoch milliseconds, and the same format
        // is used for lastupdate on remote updates.
        final NetRuleModel netRule = new NetRuleModel(
                incoming_number,
                params.getExtras().getString("blockedrule"),
                area,
                Long.toString(System.currentTimeMillis()));

        final NetRuleModel model = netRule;

        // Database and network work runs on the app executor instead of the main thread that calls
        // onStartJob.
        CCApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //发现重复号码时直接更新
                // 在这里操作数据库
                Box<NetRule> noteBox = CCApp.getBoxStore().boxFor(NetRule.class);
                // Local entries are matched by their rule field, not by an id, so a rule reported
                // twice goes to the same entry.
                List<NetRule> count =  noteBox.query().equal(NetRule_.rule, model.getRule())
                        .build()
                        .find();

                if (count.size()>0) {
                    //更新 objectbox库

                    NetRule theRule = new NetRule(netRule);
                    // Reusing the stored id of the first match makes put overwrite that entry
                    // instead of inserting a duplicate. Any later matches are left untouched.
                    theRule.setId(count.get(0).getId());
                    noteBox.put(theRule);
                } else {
                    //插入 新号码 到 objectbox库
                    noteBox.put(new NetRule(model));
                }

                // 更新  远程数据库：有则更新，无则创建
                BmobQuery<NetRuleModel> bmobQuery = new BmobQuery<>();

                // The remote lookup uses the same rule key as the local one, so both stores agree
                // on what counts as an existing record.
                bmobQuery.addWhereEqualTo("rule", model.getRule());
                bmobQuery.findObjects(new FindListener<NetRuleModel>() {
                    @Override
                    public void done(List<NetRuleModel> object, BmobException e) {
                        if (e == null) {
                            if (object.size()>0) {
                                // Updates still waiting for their callback; the last one ends the job.
                                final int[] pending = {object.size()};
                                for (final NetRuleModel existing : object) {
                                    existing.setLastupdate(Long.toString(System.currentTimeMillis()));
                                    // 只有本次带有blockedrule时才覆盖云端的值
                                    if (model.getBlockedrule()!=null) {
                                        existing.setBlockedrule(model.getBlockedrule());
                                    }
                                    existing.setDescri(model.getDescri());
                                    // The increment is applied on the server side when the update
                                    // is sent, not computed from a locally read count.
                                    existing.increment("blockcount");
                                    // Each matching remote record gets its own update call, so
                                    // three matches lead to three callbacks.
                                    existing.update(existing.getObjectId(), new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (e == null) LogPrinter.print("更新成功：%s", existing.getUpdatedAt());
                                            else
                                                LogPrinter.print("更新失败：%s,%s", e.getMessage(), e.getErrorCode());
                                            // The counter is kept in an array so the anonymous
                                            // callback can change it. With three matches, the
                                            // third callback to run brings it from 1 to 0, and
                                            // only that one ends the job, whether it succeeded or
                                            // failed.
                                            if (--pending[0] == 0) jobFinished(params, false);
                                        }
                                    });
                                }
                            } else {
                                // The save path is used only when the query succeeded and returned
                                // no rows.
                                model.save(new SaveListener() {
                                    private void reportCreateResult(BmobException e) {
                                        if (e == null) {
                                            LogPrinter.print("创建数据成功：%s", model.getObjectId());
                                        } else {
                                            LogPrinter.print("创建数据失败：%s", e.getMessage());
                                        }
                                        jobFinished(params, false);
                                    }

                                    @Override
                                    public void done(Object objectId, BmobException e) {
                                        reportCreateResult(e);
                                    }
                                });
                            }
                        } else {
                            // When the query fails, neither an update nor a create is attempted.
                            LogPrinter.print("查询失败：%s,%s", e.getMessage(), e.getErrorCode());
                            jobFinished(params, false);
                        }
                    }
                });
            }
        });
        // Returning true tells JobScheduler that the work continues asynchronously. Each callback
        // path above calls jobFinished exactly once.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to retry the job if it is stopped early.
        return false;
    }
}
