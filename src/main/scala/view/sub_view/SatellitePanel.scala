package view.sub_view

import java.awt.{BorderLayout, Dimension}
import javax.swing.{JComponent, JPanel}

import main.Main
import operator.TestableConst
import view.scene.MainScene

/** The overview of the view now selected. */
object SatellitePanel extends JPanel(new BorderLayout) {
  setName(TestableConst.NSTLITE_VIEW)
  setPreferredSize(new Dimension(200, 200))

  /** Creates the overview of the scene; it shows once its view is selected. */
  def addSatellite(viewName: String, scene: MainScene): JComponent = scene.createSatelliteView

  /** Shows the overview of the view of that name, or none. */
  def changeSatellite(viewName: String): Unit = {
    removeAll()
    Main.frm.scenes.find(_.name == viewName).foreach(scn => add(scn.strtCmp, BorderLayout.CENTER))
    revalidate()
    repaint()
  }
}
