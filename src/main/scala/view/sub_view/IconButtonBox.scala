/*
 * A vertical Swing toolbar with one button that defines a new View, then one radio button per
 * model definition, each running that definition's action when clicked and exporting its model
 * type on drag. All the radio buttons share one ButtonGroup, so only one can be selected at a
 * time, and the btns pairs map model types to their buttons.
 */
package view.sub_view

import java.awt.{Color, Dimension, Insets}
import java.awt.event.{ActionEvent, ActionListener, MouseEvent, MouseMotionAdapter}
import javax.swing.border.BevelBorder
import javax.swing.{BorderFactory, Box, BoxLayout, ButtonGroup, ImageIcon, JButton, JRadioButton, TransferHandler}

import main.Resource
import view.drag_drop.IconTransferHandler

import main._
import model.View
import operator.TestableConst
import view.form.EntityForm

object IconButtonBox extends Box(BoxLayout.Y_AXIS) {
  add(new JButton(
    new ImageIcon(Resource.viewImg)
  ) {
    addActionListener(new ActionListener() {
      def actionPerformed(e: ActionEvent) {
        val view = View("view", "", "")
        val ef = new EntityForm("View Define", view)
        // The View is added and its tab selected only when the form returns OK; on cancel it is
        // dropped.
        if (ef.okCancel) {
          main.Repository.addView(view)
          ViewListBox.fireStateChanged(ViewListBox.ViewChanged, ViewListBox)
          ViewTabPane.selectTab(view.name)
        }
      }
    })
    setPreferredSize(new Dimension(30, 34))
    setToolTipText("add View")
    setName(TestableConst.NVIEW_ICN)
    setMargin(new Insets(1, 2, 1, 2))
  })

  val bg = new ButtonGroup

  val btns = ModelInfo.modelListsDef map { mdlVal =>
    val btn = new JRadioButton(
      new ImageIcon(Resource.iconImg(mdlVal.modelType))
    )
    add(btn)
    btn.setToolTipText(mdlVal.name)
    btn.setName(mdlVal.cmpName)
    btn.setSize(80, 30)
    btn.setBackground(Color.WHITE)
    btn.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED))
    btn.addActionListener(new ActionListener() {
      def actionPerformed(e: ActionEvent) {
        mdlVal.fun()
      }
    })
    btn.setSelectedIcon(new ImageIcon(Resource.iconPnlImg(mdlVal.modelType)))

    setupDD(btn, mdlVal.modelType, mdlVal.name)

    bg.add(btn)
    mdlVal.modelType -> btn
  }
  // Requires modelListsDef to be non-empty, since head throws on an empty list.
  btns.head._2.setSelected(true)

  setAlignmentY(0.0f)

  def iconButton(typ: Int): Option[JRadioButton] = btns find (_._1 == typ) map (_._2)

  /**
   * Falls back to MAct when no button is selected.
   */
  def currentModelType: Int = btns find (_._2.isSelected) map (_._1) getOrElse (ModelInfo.ModelType.MAct)

  /**
   * An unknown type leaves the current selection unchanged.
   */
  def currentModelType(typ: Int) { btns find (_._1 == typ) foreach (_._2.setSelected(true)) }

  def setupDD(icnBtn: JRadioButton, modelType: Int, name: String) {
    icnBtn.setTransferHandler(new IconTransferHandler(modelType, name))
    icnBtn.addMouseMotionListener(new MouseMotionAdapter() {
      override def mouseDragged(event: MouseEvent) {
        // Uses the source button's own handler from setupDD, so the drag carries that button's
        // type and name.
        val btn = event.getSource.asInstanceOf[JRadioButton]
        val handler = btn.getTransferHandler
        handler.exportAsDrag(btn, event, TransferHandler.COPY)
      }
    })
  }
}
