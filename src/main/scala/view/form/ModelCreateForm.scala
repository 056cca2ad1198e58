/*
 * A modal dialog for creating models: the user picks a model type from a column of radio buttons
 * and types node names, one per line, in a text area. Clicking a radio button calls selectModel,
 * which stores the type in mdlTyp and updates the heading label. OK sets okCancel to true and
 * disposes the dialog; Cancel or closing the window disposes it with okCancel still false. After
 * disposal, callers read okCancel, mdlTyp and getNodeNames.
 */
package view.form;

import java.awt.{List => _, _}
import java.awt.event._

import javax.swing._
import javax.swing.border.BevelBorder

import main._
import main.ModelInfo._
import operator.{ TestableConst => C }

class ModelCreateForm(
  typ: Int = ModelType.MAct,
  typs: Array[Int] =
    Array(
      ModelType.MAct, ModelType.MReq, ModelType.MExS,
      ModelType.MScn, ModelType.MUC,  ModelType.MIO,
      ModelType.MEvt, ModelType.MEvD, ModelType.MFun, ModelType.MDT))
  extends JDialog(Main.frm, "Model Define", true) {

  import scala.io.Source
  /**
   * Empty lines are dropped, so "a\n\nb" gives List("a", "b"); lines holding only spaces are kept.
   */
  def getNodeNames: List[String] =
    Source.fromString(txtFld.getText).getLines.filter(_.size > 0).toList

  /**
   * Replaced by typ when the init block calls selectModel(typ).
   */
  var mdlTyp = typs(0)
  var okCancel = false

  /**
   * Needs btns, which iconPanel fills, so it must run after iconPanel. Types missing from typs are
   * disabled.
   */
  def initButton(): Unit = {
    for ((mTyp, btn) <- btns) {
      if (typ == mTyp) btn.setSelected(true)
      btn.setEnabled(typs contains mTyp)
    }
  }

  val txtFld = new JTextArea {
    setName(C.NMDL_NAME)
  }
  val lbl = new JLabel("") {
    setFont(new Font("ＭＳ ゴシック", Font.BOLD, 24))
  }
  val okBtn = new JButton("OK") {
    setName(C.NMDL_OK)
    addActionListener(new ActionListener {
      def actionPerformed(e: ActionEvent): Unit = {
        okCancel = true
        ModelCreateForm.this.dispose
      }
    })
  }

  val cclBtn = new JButton("Cancel") {
    setName(C.NMDL_CCL)
    addActionListener(new ActionListener {
      def actionPerformed(e: ActionEvent): Unit = {
        ModelCreateForm.this.dispose
      }
    })
  }

  def btnPanel: JPanel = {
    val pnl = new JPanel
    pnl.setLayout(new FlowLayout(FlowLayout.RIGHT))
    pnl.add(lbl)
    pnl.add(okBtn)
    pnl.add(cclBtn)
    pnl
  }

  var btns: List[(Int, JRadioButton)] = List.empty

  /**
   * The label is built from the button's tooltip, so MReq gives "Create Requirement"; a type with
   * no button gives "Create ".
   */
  def selectModel(typ: Int) = {
    mdlTyp = typ
    lbl.setText("Create " +
      btns.find(_._1 == typ).map(_._2.getToolTipText).getOrElse(""))
  }

  def iconPanel: JPanel = {
    val icns = List(
      (ModelType.MAct, "(A)", "Actor",          ()=>selectModel(ModelType.MAct)),
      (ModelType.MReq, "(R)", "Requirement",    ()=>selectModel(ModelType.MReq)),
      (ModelType.MExS, "(O)", "ExternalSystem", ()=>selectModel(ModelType.MExS)),
      (ModelType.MScn, "(S)", "Scene",          ()=>selectModel(ModelType.MScn)),
      (ModelType.MUC,  "(U)", "UseCase",        ()=>selectModel(ModelType.MUC)),
      (ModelType.MIO,  "(I)", "Input Output",   ()=>selectModel(ModelType.MIO)),
      (ModelType.MEvt, "(E)", "Event",          ()=>selectModel(ModelType.MEvt)),
      (ModelType.MEvD, "(W)", "Event Data",     ()=>selectModel(ModelType.MEvD)),
      (ModelType.MFun, "(F)", "Function",       ()=>selectModel(ModelType.MFun)),
      (ModelType.MDT,  "(G)", "Data",           ()=>selectModel(ModelType.MDT)))

    val pnl = new JPanel
    pnl.setLayout(new BoxLayout(pnl, BoxLayout.PAGE_AXIS))

    // The ButtonGroup lets only one model type be selected at a time.
    val bg = new ButtonGroup
    btns = for ((typ, _, tip, fun) <- icns) yield {
      val btn = new JRadioButton(new ImageIcon(Resource.iconImg(typ)))
      pnl.add(btn)
      btn.setToolTipText(tip)
      btn.setSize(80, 30)
      btn.setName(C.NModel_names(typ))
      btn.setBackground(Color.WHITE)
      btn.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED))
      btn.setSelectedIcon(new ImageIcon(Resource.iconPnlImg(typ)))
      btn.addActionListener(new ActionListener {
        def actionPerformed(e: ActionEvent): Unit = fun()
      })
      bg.add(btn)
      (typ, btn)
    }

    pnl
  }
  
  val w = 700
  val h = 500

  {
    setName(C.NMDL_DLG)
    // Places the dialog 200 pixels right of and below the main frame.
    setBounds(
      Main.frm.getLocation.getX.toInt+200,
      Main.frm.getLocation.getY.toInt+200, w, h)
    txtFld.setFont(Config.DEFAULT_FONT)

    // Closing the window leaves okCancel false, the same as Cancel.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE)

    getContentPane.setLayout(new BorderLayout)
    getContentPane.add(new JScrollPane(txtFld), BorderLayout.CENTER)
    getContentPane.add(btnPanel, BorderLayout.SOUTH)
    // Fills btns, so this line must stay before initButton.
    getContentPane.add(iconPanel, BorderLayout.WEST)

    initButton
    selectModel(typ)
  }
}
