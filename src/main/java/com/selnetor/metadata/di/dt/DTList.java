/*
 * Adds nothing of its own to DTQueryList; it only supplies a public no-argument constructor.
 */
package com.selnetor.metadata.di.dt;

/**
 * 静态下拉列表：选项取自数据字典 disptypekey
 */
public class DTList extends DTQueryList {
    public DTList() {
    }
}
