package io

import java.io._
import org.apache.commons.io.FilenameUtils
import java.text.SimpleDateFormat
import java.util.Date

import main._

/**
 * 画面ファイルのバックアップ
 */
object Backup {

  /**
   * Get Directory String to snapshot
   * - ファイル毎のバックアップディレクトリを取得（フルパス)
   */
  def backupEachDirStr = {
    // With no file selected, backups fall back to Config.startDirStr. Either way the result ends
    // with a separator.
    Main.filePath.map(file => {
      val fname = FilenameUtils.getBaseName(file.getAbsolutePath) + "_bk"
      FilenameUtils.getFullPathNoEndSeparator(file.getAbsolutePath) + File.separator + fname
    }).getOrElse(Config.startDirStr) + File.separator
  }

  /**
   * The backup folder of the file now being saved.
   */
  def backupEachDir = {
    new File(backupEachDirStr)
  }

  /**
   * File Snapshot (timestamped copy)
   */
  def doBackup = {
    // backup dir for each rdra file
    if (!backupEachDir.exists) backupEachDir.mkdirs

    //copy file
    for (file <- Main.filePath) {
      // Timestamps are only to the second. Two backups within one second map to the same name, and
      // the later one replaces the earlier.
      val toPath = backupEachDir.getAbsolutePath + File.separator + FilenameUtils.getBaseName(file.getAbsolutePath) + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date) + ".rdra"
      copyFile(file, new File(toPath))
    }
  }

  /**
   * Copy File
   */
  def copyFile(from: File, to: File): Unit = {
    // Any existing target is removed and recreated empty so the copy starts from a blank file.
    if (to.exists) {
      to.delete
    }
    to.createNewFile

    val srcChannel = new FileInputStream(from).getChannel
    val destChannel = new FileOutputStream(to).getChannel
    try {
      srcChannel.transferTo(0, srcChannel.size, destChannel)
    } finally {
      srcChannel.close
      destChannel.close
    }
  }

}
