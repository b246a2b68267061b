package com.gh.accelerator.core;

import java.util.Locale;

public class RecordInfo {

  /**
   * Strings default to "" rather than null.
   */
  public String name = "";
  public int accRate;
  public int loopCount;
  public int loopInterval;
  public String luaFilePath = "";
  public long luaFileSize;
  public long castTime;
  public long totalCastTime;
  public int motionCount;
  public long modificationTime;
  public int modificationCount;
  public int screenOrientation;
  public long createdTime;

  /**
   * Copies all thirteen fields. Any new field must be added here and in toString.
   */
  public void copyFrom(RecordInfo recordInfo) {
    this.name = recordInfo.name;
    this.accRate = recordInfo.accRate;
    this.loopCount = recordInfo.loopCount;
    this.loopInterval = recordInfo.loopInterval;
    this.luaFilePath = recordInfo.luaFilePath;
    this.luaFileSize = recordInfo.luaFileSize;
    this.castTime = recordInfo.castTime;
    this.totalCastTime = recordInfo.totalCastTime;
    this.motionCount = recordInfo.motionCount;
    this.modificationTime = recordInfo.modificationTime;
    this.modificationCount = recordInfo.modificationCount;
    this.screenOrientation = recordInfo.screenOrientation;
    this.createdTime = recordInfo.createdTime;
  }

  @Override
  public String toString() {
    final int i = accRate;
    final int j = loopCount;
    final int k = loopInterval;
    final long l1 = luaFileSize;
    final long l2 = castTime;
    final long l3 = totalCastTime;
    final int mc = motionCount;
    final long mt = modificationTime;
    final int mcc = modificationCount;
    final int so = screenOrientation;
    final long cd = createdTime;
    // Uses the default locale, so %d may print localized digits.
    final String s = String.format(Locale.getDefault(),
        "name:%s, acc_rate:%d, loop_count:%d, loop_interval:%d, lua_file_path:%s, lua_file_size:%d, "
            + "cast_time:%d, total_cast_time:%d, motion_count:%d, modification_time:%d, modification_count:%d, "
            + "screen_orientation:%d, created_time:%d",
        name, i, j, k, luaFilePath, l1, l2, l3, mc, mt, mcc, so, cd);
    return s;
  }
}
