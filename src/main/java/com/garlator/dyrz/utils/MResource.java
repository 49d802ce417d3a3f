package com.garlator.dyrz.utils;

/**
 * The identity SDK's resource lookup: the same as com.alderel.umplus.dao.MResource.
 */
public class MResource extends com.alderel.umplus.dao.MResource {
}
