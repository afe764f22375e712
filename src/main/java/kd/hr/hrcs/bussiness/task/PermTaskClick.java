/*
 * Click handler for a scheduled-job entry that reopens the progress dialog of a running task.
 * click finds the page that started the job through the pageId job parameter. A finished task is
 * cleared, and a closed starting page gets a message. Otherwise showProgressForm opens the modal
 * sch_taskprogress form on that page with the app id, serialized job info, task id and close
 * callback, then records the dialog's page id.
 */
package kd.hr.hrcs.bussiness.task;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

/**
 * 任务管理点击事件
 *
 */
public class PermTaskClick extends AbstractTaskClick {

  @Override
  public void click(ClickEventArgs e) {
    TaskInfo taskInfo = queryTask();

    IFormView parentView = null;
    JobFormInfo jobFormInfo = getJobFormInfo();
    if (null != jobFormInfo) {
      // get job info
      JobInfo jobInfo = jobFormInfo.getJobInfo();
      if (null != jobInfo) {
        Map<String, Object> params = jobInfo.getParams();
        if (null != params && !params.isEmpty()) {
          Object pageIdObj = params.get("pageId");
          if (null != pageIdObj) {
            String pageId = (String)params.get("pageId");
            // A null view here is treated below as the starting page having been closed.
            parentView = SessionManager.getCurrent().getViewNoPlugin(pageId);
          }
        }
      }
    }
    // A finished task is cleared first, even when the starting page still exists.
    if (taskInfo.isTaskEnd()) {
      e.setClearTask(true);
    } else if (parentView == null) {
      getMainView().showMessage(
          ResManager.loadKDString("启动任务的页面已经关闭，不能再打开进度界面。", "PermTaskClick_0", "hrmp-hrcs-business"));
    } else {
      // 显示进度条界面
      showProgressForm(parentView);
    }
  }

  private void showProgressForm(IFormView view) {
    // 只需要显示一次即可
    if (!isExistProgressForm()) {
      FormShowParameter showParameter = new FormShowParameter();
      showParameter.setFormId("sch_taskprogress");
      showParameter.getOpenStyle().setShowType(ShowType.Modal);
      String caption = getJobFormInfo().getCaption();
      // A blank job caption falls back to a localized default title.
      if (StringUtils.isBlank(caption)) {
        showParameter.setCaption(ResManager.loadKDString("异步任务的执行", "PermTaskClick_1", "hrmp-hrcs-business"));
      } else {
        showParameter.setCaption(caption);
      }
      // 作业所属应用Id
      showParameter.getCustomParams().put("ServiceAppId", getJobFormInfo().getJobInfo().getAppId());
      // 序列化给客户端用的作业信息
      String jobInfoStr = SerializationUtils.toJsonString(getJobFormInfo());
      // The progress form receives the whole JobFormInfo as JSON under sch_clientjobinfo, next to
      // the app id and task id.
      showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
      // 后端任务id
      showParameter.getCustomParams().put("sch_taskid", getTaskId()); 
      // 关闭回调
      showParameter.setCloseCallBack(getJobFormInfo().getCloseCallBack());
      view.showForm(showParameter);
      getMainView().sendFormAction(view);
      // 记录进度条页面的Id
      setProgressPageId(showParameter.getPageId());
    }
  }

}
