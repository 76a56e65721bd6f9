/*
 * A response holding an error field and a list of SubUserResult.Data user records.
 */
package com.obvera.mh.model;

import java.util.List;

public class SubUserListResult{
    public String error;
    public List<SubUserResult.Data> data;
}
