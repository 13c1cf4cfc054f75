/*
 * Row model for the address table: one province with its city and a row id, plus the createAt and
 * modifiedAt times that AddressOperator copies into it through setters this class does not declare
 * itself.
 */
package com.fenrelia.platform.ui.db.address;

import com.fenrelia.framework.common.db.BaseDbEntity;

public class Address extends BaseDbEntity{
    /**
     * 序列ID
     */
    private static final long serialVersionUID = -3560398421148145044L;
    private long id;
    private String province;
    private String city;
    public Address() {
        super();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
