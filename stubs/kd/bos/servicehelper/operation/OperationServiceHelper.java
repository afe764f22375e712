// Stand-in of the host platform's operation service: "save" and "delete" through the in-memory store, each row under its own entity; the result lists the pks of the named entity's rows.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        // Only save and delete are known here and no validator runs, so success is always set; the
        // platform runs any operation its entity metadata defines, with that operation's
        // validators.
        if (!"save".equals(operationKey) && !"delete".equals(operationKey)) {
            throw new KDBizException(new ErrorCode("bos.operation.notfound", "Unknown operation: %s"), operationKey);
        }
        OperationResult result = new OperationResult();
        for (DynamicObject dataEntity : dataEntities) {
            String entity = dataEntity.getDynamicObjectType().getName() == null ? entityNumber
                    : dataEntity.getDynamicObjectType().getName();
            if ("save".equals(operationKey)) {
                DataStore.save(entity, dataEntity);
            } else {
                DataStore.delete(entity, new QFilter[]{new QFilter("id", "=", dataEntity.getPkValue())});
            }
            if (entityNumber.equals(entity)) {
                result.getSuccessPkIds().add(dataEntity.getPkValue());
            }
        }
        result.setSuccess(true);
        return result;
    }
}
