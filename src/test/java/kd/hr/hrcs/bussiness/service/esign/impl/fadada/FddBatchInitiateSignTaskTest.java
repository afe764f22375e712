/*
 * Tests the batch initiate service obtained from the factory. For the given contract numbers it
 * reads each flow's signTaskId from the extension map and sends one batch-sign request to the
 * provider client. It returns the numbers joined by commas together with the sign link. The client
 * here is LocalService, which records requests, knows registered apps and their tasks, and rejects
 * an unknown task. That rejection reaches the caller as KDBizException.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hrcs.bussiness.service.esign.SignFlowService;
import kd.hr.hrcs.bussiness.service.esign.api.BatchInitiateSignTask;
import kd.hr.hrcs.bussiness.service.esign.factory.BaseESignSrvFactory;
import kd.hr.hrcs.esign3rd.fadada.v51.client.LocalService;
import kd.hr.hrcs.esign3rd.fadada.v51.req.signtask.GetBatchSignUrlReq;

class FddBatchInitiateSignTaskTest {

    @BeforeEach
    void setUp() throws Exception {
        DataStore.clear();
        DataStore.loadJson(IOUtils.toString(getClass().getResourceAsStream("/esign/hrcs_esignsp.json"), StandardCharsets.UTF_8));
        DataStore.loadJson("{\"hrcs_esignappcfg\":[{\"id\":501,\"esignsp\":{\"id\":1001},\"corporate\":{\"id\":100},"
                + "\"appid\":\"batch-app\",\"appsecret\":\"s1\",\"serverurl\":\"http://localhost:18080\"}],"
                + "\"hrcs_signflow\":[{\"billno\":\"F1\"},{\"billno\":\"F2\"},{\"billno\":\"F3\"}]}");
        // The app and two of the three tasks are registered with the local client. F3 points at
        // T9, which is not registered, and drives the error case.
        LocalService.registerApp("batch-app", "s1");
        LocalService.addSignTask("batch-app", "T1");
        LocalService.addSignTask("batch-app", "T2");
        SignFlowService signFlowService = new SignFlowService();
        signFlowService.saveExtMap("F1", Collections.singletonMap("signTaskId", "T1"));
        signFlowService.saveExtMap("F2", Collections.singletonMap("signTaskId", "T2"));
        signFlowService.saveExtMap("F3", Collections.singletonMap("signTaskId", "T9"));
    }

    /**
     * Builds the parameters the batch call passes on: contract numbers, redirect URL, account name
     * and the sign-all flag.
     */
    private static Map<String, Object> params(List<String> contractNos) {
        Map<String, Object> params = new HashMap<>();
        params.put("contractNos", contractNos);
        params.put("redirectUrl", "http://localhost/back");
        params.put("accountName", "13800000000");
        params.put("signAllTasks", Boolean.TRUE);
        return params;
    }

    @Test
    void theBatchSignLinkOfTheContractsSignTasksComesFromTheProvider() {
        BatchInitiateSignTask task = new BaseESignSrvFactory("1001", "100").getBatchInitiateSignTask();
        SignRespParam resp = task.getBatchSignUrl(params(Arrays.asList("F1", "F2")));
        // The contract numbers are joined with a comma, and the link starts with the configured
        // server URL followed by the batch-sign path.
        assertEquals("F1,F2", resp.getContractNo());
        assertTrue(resp.getHandSignUrl().startsWith("http://localhost:18080/batch-sign/"), resp.getHandSignUrl());
        // The last recorded request holds the task ids in contract order and the id type person,
        // with the passed parameters unchanged.
        List<GetBatchSignUrlReq> sent = LocalService.getBatchSignRequests();
        GetBatchSignUrlReq req = sent.get(sent.size() - 1);
        assertEquals(Arrays.asList("T1", "T2"), req.getSignTaskIds());
        assertEquals("person", req.getIdType());
        assertEquals("13800000000", req.getAccountName());
        assertEquals("http://localhost/back", req.getRedirectUrl());
        assertEquals(Boolean.TRUE, req.getSignAllTasks());

        // A single unknown task fails the whole call with the provider's message.
        assertEquals("signTask not found: T9", assertThrows(KDBizException.class,
                () -> task.getBatchSignUrl(params(Arrays.asList("F1", "F3")))).getMessage());
    }
}
