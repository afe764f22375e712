/*
 * Pairs a scheme's id and name. The no-argument constructor leaves both null for later setters,
 * while the other constructor sets both at once.
 */
package kd.hr.hrcs.common.model.perm.dyna;

/**
 * 动态授权方案（主键、名称）
 */
public class DynaScheme {

    private Long id;

    private String name;

    public DynaScheme() {
    }

    public DynaScheme(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
