/*
 * Zoom controls for the frame's current scene: a Fit View button, a Normal button and a slider
 * that sets zoom in percent. Each control changes the scene first, then the slider is set to show
 * the scene's zoom. A flag keeps those display-only slider moves from being sent back to the
 * scene. The slider also follows the scene's zoom when the ViewTabPane's selected scene changes.
 */
package view.sub_view

import java.awt.Insets
import java.awt.event.ActionListener
import java.awt.event.ActionEvent
import javax.swing.JPanel
import javax.swing.JButton
import javax.swing.JSlider
import javax.swing.event.ChangeListener
import main.Main
import javax.swing.event.ChangeEvent
import operator.StateControl
import operator.HBox
import operator.TestableConst

object SceneScaler extends JPanel {
  val fvBtn = new JButton("Fit View") {
    setMargin(new Insets(2, 2, 2, 2))
    addActionListener(new ActionListener {
      override def actionPerformed(e: ActionEvent): Unit = {
        for (scn <- Main.frm.currentScene) {
          // The scene works out the fit zoom itself, so the slider reads it back afterwards.
          scn.toFitScale
          adjustSlide(scn.getZoomFactor)
        }
      }
    })
    setName(TestableConst.NFIT_BTN)
  }

  val nmlBtn = new JButton("Normal") {
    setMargin(new Insets(2, 2, 2, 2))
    addActionListener(new ActionListener {
      override def actionPerformed(e: ActionEvent): Unit = {
        for (scn <- Main.frm.currentScene) {
          scn.toNormalScale
          // Normal scale is zoom 1, so the knob goes to 100.
          adjustSlide(1)
        }
      }
    })
    setName(TestableConst.NNML_BTN)
  }

  val sldr = new JSlider(20, 140, 100) {
    setMajorTickSpacing(40)
    setMinorTickSpacing(20)
    setPaintTicks(true)
    setPaintLabels(true)
    setPaintTrack(true)
    setValueIsAdjusting(true)
    setSnapToTicks(true)
    setName(TestableConst.NSLIDER)

    addChangeListener(new ChangeListener {
      override def stateChanged(e: ChangeEvent): Unit = {
        // Skipped while setScale moves the knob, so a truncated, snapped display value never
        // overwrites the scene's exact zoom; dragging to 60 sets 0.6.
        for (scn <- Main.frm.currentScene if !isShowingScale) {
          val scl = getValue.toDouble / 100
          scn.setZoomFactor(scl)
          scn.validate()
        }
      }
    })

    // Converts the zoom factor to percent, truncating (1.257 gives 125); JSlider clamps it to
    // 20..140 and snaps it to a tick. The slider only shows it: the scene keeps its own zoom.
    var isShowingScale = false
    def setScale(value: Double): Unit = {
      isShowingScale = true
      setValue((value * 100).toInt)
      isShowingScale = false
    }
  }

  def adjustSlide(value: Double): Unit = {
    sldr.setScale(value)
  }

  add(HBox(fvBtn, nmlBtn))
  add(sldr)
  StateControl.when(ViewTabPane, this, ViewTabPane.SelectedScene) {
    case tabPane: ViewTabPane =>
      // Any case other than a ViewTabPane is ignored.
      tabPane.currentScene.foreach { scn =>
        sldr.setScale(scn.getZoomFactor)
      }
    case _ =>
  }

  override def setEnabled(enbl: Boolean): Unit = {
    // Swing does not pass enabled state down to child components, so each control is set here as
    // well.
    super.setEnabled(enbl)
    fvBtn.setEnabled(enbl)
    nmlBtn.setEnabled(enbl)
    sldr.setEnabled(enbl)
  }
  setName(TestableConst.NSCN_SLDR)
}
