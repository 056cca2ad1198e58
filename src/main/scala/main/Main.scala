/*
 * Starts the application and controls the open map file. main builds the frame on the Swing event
 * thread, then may load a file given on the command line. New, Open and Quit go through initOK,
 * which asks to save first only when there are unsaved changes. Saving writes the repository as
 * UTF-8 XML, and Excel export writes a workbook and then launches the configured program on it.
 * frm, filePath and _isDirty are shared by every action, and frm must exist before any of them
 * runs.
 */
package main

import java.awt.event.{ WindowAdapter, WindowEvent }
import java.io.File

import org.apache.commons.io.FilenameUtils
import javax.swing.{ JFileChooser, JOptionPane, SwingUtilities }
import javax.swing.filechooser.FileNameExtensionFilter

import io.Backup
import io.excel.{ ExlAllModel, ExlWriter }
import model.{ View, SPackage }

import view.menu.MenuBarAction

object Main {
  /**
   * Stays null until main's task runs on the event thread; every action below dereferences it.
   */
  var frm: MainFrame = null
  /**
   * None means the map has never been saved, so save falls through to saveAs.
   */
  var filePath: Option[File] = None
  var _isDirty = false

  def isDirty = _isDirty
  /**
   * The setter also toggles the dirty mark in the window title, so it needs frm to be created
   * already.
   */
  def isDirty_=(d: Boolean): Unit = {
    _isDirty = d
    frm.setDirtyMarkAtTitle(d)
  }

  def main(args: Array[String]): Unit = {
    SwingUtilities.invokeLater(new Runnable() {
      def run() = {
        Config.loadSetting
        frm = new MainFrame
        frm.addWindowListener(new WindowAdapter() {
          override def windowClosing(e: WindowEvent) = quit
        })

        if (args.length == 1) {
          val file = new File(args(0))
          if (file.exists) load(file)
        }
        frm.setVisible(true)

        resetDirty
      }
    });
  }

  def resetDirty: Unit =
    // Posted as a later task rather than cleared at once, so it runs after events already queued
    // on the event thread, such as those raised while loading or clearing.
    SwingUtilities.invokeLater(new Runnable() {
      def run() = isDirty = false
    })

  def init = {
    def doInit = {
      filePath = None
      frm.setTitle(Const.SystemName)
      frm.clear
      Repository.initialize(SPackage.newPackage)
      // create default view
      val view = new View("view1", "", "", Array[model.Location](), "", scala.collection.mutable.ArrayBuffer())
      // A fresh map always starts with one empty view named view1.
      Repository.addView(view)
      MenuBarAction.resetMenuByFile
      resetDirty
    }

    if (initOK("New")) doInit
  }

  def openFile = {
    def loadFile = {
      val chooser = new JFileChooser
      chooser.setName("FileChooser")
      chooser.setDialogTitle("Load System Map ...")
      chooser.setMultiSelectionEnabled(false)
      chooser.setFileFilter(new FileNameExtensionFilter("RDRA Map file", "rdra"))
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY)
      if (chooser.showOpenDialog(frm.getRootPane) == JFileChooser.APPROVE_OPTION) {
        load(chooser.getSelectedFile)
      }
    }

    if (initOK("Open")) loadFile
  }

  // file load
  private def load(path: File) = {
    // The frame and repository are reset before reading, so the file replaces the current content
    // instead of being merged into it.
    frm.clear
    Repository.initialize(SPackage.newPackage)
    //load exist repository
    filePath = Some(path)
    Repository.initFromFile(filePath.get)
    frm.setTitle(Const.SystemName + "[" + filePath.get.getName + "]")
    MenuBarAction.resetMenuByFile
    resetDirty
  }

  def save: Boolean = filePath match {
    case Some(file) => {
      // A backup is made before the file is overwritten, and only when backups are enabled in
      // Config.
      if (Config.isBackup) Backup.doBackup
      savePackage(file)
      true
    }
    case None => saveAs
  }

  def saveAs: Boolean = {
    val chooser = new JFileChooser
    chooser.setDialogTitle("Save file ...")
    chooser.setMultiSelectionEnabled(false)
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY)
    chooser.setFileFilter(new FileNameExtensionFilter("RDRA Map file", "rdra"))
    filePath.foreach { file => chooser.setSelectedFile(file) }

    if (chooser.showSaveDialog(frm.getRootPane) != JFileChooser.APPROVE_OPTION) {
      false
    } else {
      val fileStr = chooser.getSelectedFile
      if (fileStr == null) false
      else {
        // The last extension is replaced with .rdra, so "map.txt" becomes "map.rdra", "map"
        // becomes "map.rdra" and "a.b.rdra" stays "a.b.rdra".
        val file = new File(FilenameUtils.removeExtension(fileStr.getAbsolutePath) + ".rdra")
        filePath = Some(file)
        frm.setTitle(Const.SystemName + "[" + file.getName + "]")
        savePackage(file)
        true
      }
    }
  }

  private def savePackage(file: File) = {
    val path = file.getCanonicalPath
    // Written without an XML declaration or doctype.
    scala.xml.XML.save(path, Repository.makePackage.serialize, "UTF-8", false, null)
    resetDirty
  }

  def exportExcl = {
    // part of the name before the first dot
    def justName(name: String) =
      name.split('.').headOption.getOrElse(name)

    def doExcel(nm: String) = {
      // The process is started and not waited for, so export returns while the program is still
      // opening the file.
      val pb = new ProcessBuilder(Config.excelPath, nm);
      pb.start();
    }

    val chooser = new JFileChooser
    chooser.setDialogTitle("Export to Excel ...")
    chooser.setMultiSelectionEnabled(false)
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY)
    // This is the default suggestion; when a file is open it is replaced below by the file's base
    // name, so /maps/sys.rdra suggests sys.xlsx.
    chooser.setSelectedFile(new File(justName(frm.getTitle)))
    filePath.foreach { file =>
      val name = FilenameUtils.getBaseName(file.getAbsolutePath)
      chooser.setSelectedFile(new File(name + ".xlsx"))
    }
    chooser.setFileFilter(new FileNameExtensionFilter("Excel file", "xlsx"))

    if (chooser.showSaveDialog(frm.getRootPane) == JFileChooser.APPROVE_OPTION) {
      // This local filePath shadows Main.filePath, so exporting never changes the path used by
      // save.
      val filePath = Some(chooser.getSelectedFile)
      filePath.foreach { filePath =>
        try {
          ExlWriter.export2Excel(ExlAllModel, filePath.getAbsolutePath)
          doExcel(filePath.getAbsolutePath)
        } catch {
          case ex: Exception => JOptionPane.showMessageDialog(null, ex.getMessage)
        }
      }
    }
  }

  private def initOK(msg: String) = {
    def doConfirm = {
      val confirm = "save before " + msg + " ?"
      // Yes proceeds once the map is saved, No proceeds at once; Cancel, closing the dialog or a
      // cancelled Save As aborts the action.
      val ans = JOptionPane.showConfirmDialog(frm, confirm, msg, JOptionPane.YES_NO_CANCEL_OPTION)
      if (ans == JOptionPane.YES_OPTION) {
        save
      } else if (ans == JOptionPane.NO_OPTION) {
        true
      } else false
    }

    // When the map is clean, no prompt is shown and the action goes ahead.
    if (isDirty) doConfirm else true
  }

  def quit = {
    // The JVM exits only when initOK returns true; Cancel or a cancelled Save As keeps the window
    // open.
    if (initOK("Quit")) {
      frm.dispose
      System.exit(0)
    }
  }

}
