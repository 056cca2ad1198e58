package support

import java.awt.{Component, Container, Window}
import java.io.File
import java.nio.file.Files
import java.util.Locale
import javax.swing.{AbstractButton, JDialog, JFileChooser, JMenu, JMenuItem, JTextArea, SwingUtilities}
import javax.swing.text.JTextComponent

import scala.collection.JavaConverters._

import main.{Config, Main, MainFrame}
import view.element.{MemoWidget, ModelNode}
import view.scene.MainScene
import view.sub_view.ViewTabPane

/**
 * Drives the program as a person would, in this test JVM (Surefire forks one a test class):
 * starts main.Main once, runs actions on the event thread and answers the dialogs they open.
 */
object Gui {
  /** Holds config.init and every file the tests save, outside the work tree. */
  lazy val tmp: File = Files.createTempDirectory("mapeditor").toFile

  /** Starts the program through Main.main, with its settings in the temporary folder. */
  def start(args: String*): MainFrame = synchronized {
    if (Main.frm == null) {
      Config.startDirStr = tmp.getPath
      Locale.setDefault(Locale.ENGLISH) // the dialogs' button labels
      Main.main(args.toArray)
      waitUntil(Main.frm != null && Main.frm.isShowing)
    }
    flush()
    Main.frm
  }

  /** A new map (File > New) with nothing to save, its view "view1" selected. */
  def fresh(): MainScene = {
    start()
    onEdt { Main._isDirty = false; Main.init }
    flush()
    onEdt(ViewTabPane.selectTab("view1"))
    flush()
    scene
  }

  def scene: MainScene = onEdt(Main.frm.currentScene.get)

  def onEdt[T](f: => T): T = {
    var result: Option[T] = None
    var error: Option[Throwable] = None
    SwingUtilities.invokeAndWait(new Runnable {
      def run() = try result = Some(f) catch { case e: Throwable => error = Some(e) }
    })
    error.foreach(e => throw e)
    result.get
  }

  /** Lets the events already queued, and those they post, run. */
  def flush(): Unit = (1 to 3).foreach(_ => onEdt(()))

  def waitUntil(cond: => Boolean, millis: Int = 10000): Unit = {
    val end = System.currentTimeMillis + millis
    while (!cond) {
      if (System.currentTimeMillis > end) throw new AssertionError("timed out")
      Thread.sleep(20)
    }
  }

  /** Starts an action that opens a modal dialog, answers it and waits until it has closed. */
  def withDialog(action: => Unit)(answer: JDialog => Unit): Unit = {
    SwingUtilities.invokeLater(new Runnable { def run() = action })
    var dialog: Option[JDialog] = None
    waitUntil {
      dialog = onEdt(Window.getWindows.collectFirst { case d: JDialog if d.isShowing => d })
      dialog.isDefined
    }
    onEdt(answer(dialog.get))
    waitUntil(!onEdt(dialog.get.isShowing))
    flush()
  }

  /** Answers the dialog by clicking the button with that label. */
  def press(label: String): JDialog => Unit = dialog => button(dialog, label).doClick()

  def all(c: Component): Seq[Component] = c match {
    case menu: JMenu => menu +: menu.getMenuComponents.toSeq.flatMap(all)
    case cnt: Container => cnt +: cnt.getComponents.toSeq.flatMap(all)
    case _ => Seq(c)
  }

  def find[T](c: Component)(pf: PartialFunction[Component, T]): T = all(c).collectFirst(pf).get

  def button(c: Component, label: String): AbstractButton =
    find(c) { case b: AbstractButton if b.getText == label || b.getName == label => b }

  /** Answers an input dialog with the text, then OK. */
  def typeIn(text: String): JDialog => Unit = dialog => {
    find(dialog) { case t: JTextComponent => t }.setText(text)
    press("OK")(dialog)
  }

  /** Adds a model through its Add menu item, as Ctrl+key does. */
  def addByMenu(item: AbstractButton, name: String): ModelNode = {
    withDialog(item.doClick())(typeIn(name))
    onEdt(Main.frm.currentScene.get.modelNodes.find(_.getModel.name == name).get)
  }

  /** Adds a memo with the text through Add > Memo. */
  def addMemoByMenu(text: String): MemoWidget = {
    withDialog(view.menu.MenuBarAction.memItm.doClick())(dialog => { find(dialog) { case t: JTextArea => t }.setText(text); press("OK")(dialog) })
    onEdt(Main.frm.currentScene.get.getNodes.asScala.collectFirst { case m: MemoWidget if m.getNote == text => m }.get)
  }

  /** Answers a file dialog with the file. */
  def choose(f: File): JDialog => Unit = dialog => {
    val chooser = find(dialog) { case c: JFileChooser => c }
    chooser.setSelectedFile(f)
    chooser.approveSelection()
  }

  /** Answers an entity dialog (View, Model or Link Define) with a name, then OK. */
  def define(name: String): JDialog => Unit = dialog => {
    find(dialog) { case t: JTextComponent if t.getName == operator.TestableConst.NEF_NAME => t }.setText(name)
    press("OK")(dialog)
  }

  /** The item of a popup or menu, through its sub menus: item(menu, "Align", "Top"). */
  def item(menu: Component, labels: String*): JMenuItem = labels.foldLeft(menu) { (m, label) =>
    find(m) { case i: JMenuItem if i.getText == label => i }
  }.asInstanceOf[JMenuItem]

  def tabTitles: Seq[String] = onEdt((0 until ViewTabPane.body.getTabCount).map(ViewTabPane.body.getTitleAt))

  def file(name: String): File = new File(tmp, name)
}
