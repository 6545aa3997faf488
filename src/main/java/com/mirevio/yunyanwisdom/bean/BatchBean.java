/*
 * Holds only a list of integer ids, with no inherited error fields.
 */
package com.mirevio.yunyanwisdom.bean;

import java.util.List;

public class BatchBean {
    public List<Integer> ids;
}
