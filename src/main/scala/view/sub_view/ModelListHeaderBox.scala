/*
 * A singleton horizontal Swing box of four icon buttons for the model list: move up, move down,
 * delete and edit. The first three pass the frame's selected model type to ModelListPanel, and
 * edit opens an EntityForm for the panel's selected model. Every button starts disabled and stays
 * so until setEnabled(true) is called on it.
 */
package view.sub_view

import java.awt.Dimension
import java.awt.Insets  
import java.awt.event.{ActionEvent, ActionListener}
import javax.swing.{Box, BoxLayout, JButton, ImageIcon}

import main.{Main, Resource}
import operator.TestableConst
import view.form.EntityForm

/**
  * list header of ModelListPanel
  */
object ModelListHeaderBox extends Box(BoxLayout.X_AXIS) {
  val upBtn = new JButton(new ImageIcon(Resource.upImg)) {
    addActionListener(new ActionListener {
      override def actionPerformed(e: ActionEvent): Unit = {
        // The model type is read from Main.frm when the button is clicked, not when the box is
        // built.
        ModelListPanel.toUp(Main.frm.selectedModelType)
      }
    })

    setPreferredSize(new Dimension(30, 34))
    setToolTipText("item up")
    setMargin(new Insets(2, 4, 2, 4))

    // Each button gets its own TestableConst name, so it can be found by component name.
    setName(TestableConst.NMLHDR_UP)
  }
  val dwnBtn = new JButton(new ImageIcon(Resource.downImg)) {
    addActionListener(new ActionListener {
      override def actionPerformed(e: ActionEvent): Unit = {
        ModelListPanel.toDown(Main.frm.selectedModelType)
      }
    })

    setPreferredSize(new Dimension(30, 34))
    setToolTipText("item down")
    setMargin(new Insets(2, 4, 2, 4))

    setName(TestableConst.NMLHDR_DOWN)
  }
  val dltBtn = new JButton(new ImageIcon(Resource.deleteImg)) {
    addActionListener(new ActionListener {
      override def actionPerformed(e: ActionEvent): Unit = {
        ModelListPanel.removeModel(Main.frm.selectedModelType)
      }
    })

    setPreferredSize(new Dimension(30, 34))
    setToolTipText("delete Model")
    setMargin(new Insets(2, 4, 2, 4))

    setName(TestableConst.NMLHDR_DEL)
  }
  val edtBtn = new JButton(new ImageIcon(Resource.editImg)) {
    addActionListener(new ActionListener {
      override def actionPerformed(e: ActionEvent): Unit = {
        // With no model selected, the Option is empty and the click does nothing.
        ModelListPanel.selectedModel.foreach(model => {
          new EntityForm("Model Define", model)
        })
      }
    })

    setPreferredSize(new Dimension(30, 34))
    setToolTipText("eidt Model")
    setMargin(new Insets(2, 4, 2, 4))

    setName(TestableConst.NMLHDR_PROP)
  }

  // The buttons appear left to right in this add order.
  add(upBtn) 
  add(dwnBtn)
  add(dltBtn) 
  add(edtBtn)
  // all buttons start disabled
  upBtn.setEnabled(false) 
  dwnBtn.setEnabled(false) 
  dltBtn.setEnabled(false) 
  edtBtn.setEnabled(false) 

  // This must come after the adds. The four 30 by 34 buttons give a preferred size of 120 by 34,
  // which becomes the minimum.
  setMinimumSize(getPreferredSize)
}
