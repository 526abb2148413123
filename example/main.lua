-- A short game script: requires both plug-ins, calls a few of their functions and prints what
-- their callbacks and listeners receive.
local supersonic = require "plugin.supersonic"

local function listener(event)
    print("[supersonic listener] " .. event.name .. " " .. tostring(event.value))
end

supersonic.initRewardedVideo("app-key", "player-1", listener)
supersonic.initOfferwall("app-key", "player-1", listener)
supersonic.initInterstitial("app-key", "player-1", listener)

print("rewarded video ready:", supersonic.isRewardedVideoReady())
print("placement Home gives:", supersonic.getPlacementRewardAmount("Home"), supersonic.getPlacementItemName("Home"))
supersonic.showRewardedVideoWithPlacement("Home")
supersonic.showOfferwall()
supersonic.loadInterstitial()
print("interstitial ready:", supersonic.isInterstitialReady())
supersonic.showInterstitialWithPlacement("Level_End")
supersonic.toast("Thanks for playing")
