# WinCC Flexible lines of the AnalogInput instances: a tag at the instance's PLC address, a high
# limit alarm, the texts of its status, its unit in the script and its access group.


def WinCCFlex_AnalogInput(plugin, theDeviceType):
    for instance in theDeviceType.getAllDeviceTypeInstances():
        name = instance.get("Name")
        plugin.writeTagsInfo('"%s","PLC","Real","%s","1 s","%s"' % (name, plugin.computeAddress(name), instance.get("Description")))
        plugin.writeAlarmInfo('"%s_High","%s above %s %s","Warnings","%s","1"' % (name, instance.get("Description"), instance.get("HighLimit"), instance.get("Unit"), name))
        plugin.writeTextListsInfo('"%s_Status","0","Good"' % name)
        plugin.writeTextListsInfo('"%s_Status","1","Above %s %s"' % (name, instance.get("HighLimit"), instance.get("Unit")))
        plugin.writeScriptInfo('SmartTags("%s_Unit") = "%s"' % (name, instance.get("Unit")))
        plugin.writeSecuritySettingsScriptInfo('Authorization("%s") = "%s"' % (name, instance.get("AccessGroup")))
