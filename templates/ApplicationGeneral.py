# Application general template of the WinCCFlexInstanceGenerator plug-in: the header lines of the
# tags, script, alarm and text-list files, with the application's version and unique ID.
from research.ch.cern.unicos.plugins.winccFlexIG import WinCCFlexInstanceGenerator


def ApplicationGeneral(theXMLConfigMapper):
    plugin = WinCCFlexInstanceGenerator.getPluginManager()
    info = "Application version %s, unique ID %s" % (plugin.getApplicationVersion(), plugin.getApplicationUniqueID())
    plugin.writeHeaderTags("// " + info)
    plugin.writeHeaderTags('"Name","Connection","Data type","Address","Acquisition cycle","Comment"')
    plugin.writeHeaderScript("' " + info)
    plugin.writeHeaderAlarm("// " + info)
    plugin.writeHeaderAlarm('"Name","Text","Class","Trigger tag","Trigger bit"')
    plugin.writeHeaderTextLists("// " + info)
    plugin.writeHeaderTextLists('"Text list","Value","Text"')
