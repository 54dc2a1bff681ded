# WinCC Flexible lines of the DigitalInput instances: a tag at the instance's PLC address, an alarm,
# the texts of its two states, its description in the script and its access group.


def WinCCFlex_DigitalInput(plugin, theDeviceType):
    for instance in theDeviceType.getAllDeviceTypeInstances():
        name = instance.get("Name")
        plugin.writeTagsInfo('"%s","PLC","Word","%s","1 s","%s"' % (name, plugin.computeAddress(name), instance.get("Description")))
        plugin.writeAlarmInfo('"%s_Alarm","%s","Errors","%s","0"' % (name, instance.get("AlarmText"), name))
        plugin.writeTextListsInfo('"%s_State","0","%s"' % (name, instance.get("OffText")))
        plugin.writeTextListsInfo('"%s_State","1","%s"' % (name, instance.get("OnText")))
        plugin.writeScriptInfo('SmartTags("%s_Description") = "%s"' % (name, instance.get("Description")))
        plugin.writeSecuritySettingsScriptInfo('Authorization("%s") = "%s"' % (name, instance.get("AccessGroup")))
