package com.alderel.um.dao;

/**
 * The older SDK's resource lookup: the same as com.alderel.umplus.dao.MResource.
 */
public class MResource extends com.alderel.umplus.dao.MResource {
}
