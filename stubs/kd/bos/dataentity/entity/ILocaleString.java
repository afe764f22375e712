// Stand-in of the host platform's multi-language text: language number -> text.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getLocaleValue();
}
