/*
 * Checks PermTaskClick, which handles a click on a scheduled task. If the sch_task row has an end
 * time, the click asks for the task to be cleared. Otherwise it looks up the view named by the
 * job's pageId parameter in the current session. If that view is gone, it puts a message on the
 * main view. If the view is open, it shows one sch_taskprogress form there with the app id, task
 * id and serialized job info, remembers that form's page id, and sends the starting page to the
 * main view's actions.
 */
package kd.hr.hrcs.bussiness.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.store.DataStore;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

class PermTaskClickTest {

    private final FormView mainView = new FormView("main");

    private final FormView startPage = new FormView("start-page");

    private PermTaskClick click;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // t1 has no end time, so it is still running; t2 has finished.
        DataStore.loadJson("{\"sch_task\":[{\"id\":\"t1\"},{\"id\":\"t2\",\"endtime\":\"2026-01-01 00:00:00\"}]}");
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("hrcs");
        // pageId names the view the click looks for in the session.
        jobInfo.setParams(Collections.singletonMap("pageId", "start-page"));
        click = new PermTaskClick();
        click.initialize("t1", new JobFormInfo(jobInfo), mainView);
    }

    @Test
    void aFinishedTaskIsCleared() {
        // Reinitializing with t2 reuses the same job info and switches only the task.
        click.initialize("t2", click.getJobFormInfo(), mainView);
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        assertTrue(args.isClearTask());
    }

    @Test
    void aClosedStartingPageGivesTheMessage() {
        SessionManager.getCurrent().removeView("start-page");
        click.click(new ClickEventArgs());
        assertEquals(Collections.singletonList("启动任务的页面已经关闭，不能再打开进度界面。"), mainView.getMessages());
    }

    @Test
    void anOpenStartingPageGetsTheProgressFormOnce() {
        SessionManager.getCurrent().addView(startPage);
        click.click(new ClickEventArgs());
        // The second click must not open another progress form.
        click.click(new ClickEventArgs());

        assertEquals(1, startPage.getShownForms().size());
        FormShowParameter form = startPage.getShownForms().get(0);
        assertEquals("sch_taskprogress", form.getFormId());
        assertEquals("异步任务的执行", form.getCaption());
        assertEquals("hrcs", form.getCustomParams().get("ServiceAppId"));
        assertEquals("t1", form.getCustomParams().get("sch_taskid"));
        // The serialized client job info carries the page id from the job parameters.
        assertTrue(((String) form.getCustomParams().get("sch_clientjobinfo")).contains("start-page"));
        assertEquals(form.getPageId(), click.getProgressPageId());
        assertEquals(Collections.singletonList(startPage), mainView.getSentActions());
    }
}
