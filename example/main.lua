-- A short game script: requires both plug-ins and calls a few of their functions.
local supersonic = require "plugin.supersonic"

local function listener(event)
    print("[supersonic] " .. event.name .. " " .. tostring(event.value))
end

supersonic.initRewardedVideo("app-key", "player-1", listener)
supersonic.initOfferwall("app-key", "player-1", listener)
supersonic.initInterstitial("app-key", "player-1", listener)
