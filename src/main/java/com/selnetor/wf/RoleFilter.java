package com.selnetor.wf;

import java.util.Map;

public interface RoleFilter {
  /**
   *
   * @param role String 原始环节办理人
   * @param id String 过程ID
   * @param data Map 过程数据
   * @return String 返回真正的环节办理人
   */

  public String filterRole(String role, String id, Map data, Map tasks[]);
}
